// Server stand-in: the in-memory state of the shop server (stores, goods, members, ...), seeded from
// /shopserver/seed.json on the class path. Records are kept as JSON objects with the app's model field names;
// fields whose names start with "_" are internal and never sent.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopState {

	/** A member account. Its keys stay valid until logout/index. */
	public static class Member {
		public String member_id;
		public String phone;
		public String member_name;
		/** null when the member has none (an account made by an SMS-code login). */
		public String password;
		public String avatar;
		public String cid;
		public int member_points;
		public double available_predeposit;
		public double freeze_predeposit;
		public double cashback_amount;
		public Set<String> keys = new LinkedHashSet<String>();
		/** Favourites as "ftype:fid", e.g. "store:1". */
		public Set<String> favorites = new LinkedHashSet<String>();
		/** Ids of the per-user-limited goods the member has bought (filled by order creation). */
		public Set<String> bought = new LinkedHashSet<String>();
		/** System messages (MessageModel fields), newest last. */
		public List<JsonObject> messages = new ArrayList<JsonObject>();
		/** Vouchers (VoucherModel fields plus "_state": 1 unused, 2 used). */
		public List<JsonObject> vouchers = new ArrayList<JsonObject>();
		/** Delivery addresses (AddressModel fields) in the order they were added; one has is_default "1". */
		public List<JsonObject> addresses = new ArrayList<JsonObject>();
	}

	/** An SMS code drawn by register/getcode and when it was sent (unix seconds). */
	public static class SmsCode {
		public final String code;
		public final long sentAt;

		public SmsCode(String code, long sentAt) {
			this.code = code;
			this.sentAt = sentAt;
		}
	}

	/** "http://127.0.0.1:<port>": the seed's "/img/..." and "/page/..." paths are made absolute with it. */
	public final String base;
	public JsonObject config;
	public List<JsonObject> businesses, stores, categories, goods, events, services, articleClasses, articles;
	/** Article comments (CommentModel fields), oldest first. */
	public List<JsonObject> comments;
	/** Orders of all members (OrderModel fields plus internal ones, see OrderOps), oldest first. */
	public final List<JsonObject> orders = new ArrayList<JsonObject>();
	/** "hongbao_id/platform" -> number of shares of an order's red packet. */
	public final Map<String, Integer> hongbaoShares = new HashMap<String, Integer>();
	public Map<String, JsonObject> layouts = new HashMap<String, JsonObject>();
	public Map<String, JsonObject> pages = new HashMap<String, JsonObject>();
	public final List<Member> members = new ArrayList<Member>();
	/** sess_id -> device id. */
	public final Map<String, String> sessions = new HashMap<String, String>();
	/** Visitor ("member:<id>" or "device:<id>") -> visited store ids, most recent first. */
	public final Map<String, LinkedList<String>> storeHistory = new HashMap<String, LinkedList<String>>();
	/** Goods search keyword -> number of searches. */
	public final Map<String, Integer> searchCounts = new HashMap<String, Integer>();
	/** Client log messages (main/logRecord). */
	/** "phone/type" -> the last SMS code sent. */
	public final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();
	/** Visitor -> how many times getHotKeyword gave it a new batch. */
	public final Map<String, Integer> hotWordTurns = new HashMap<String, Integer>();
	private final SecureRandom random = new SecureRandom();
	/** Message ids above the seed's. */
	private int lastMessageId = 1000;

	private ShopState(String base) {
		this.base = base;
	}

	static ShopState load(String base) throws IOException {
		ShopState s = new ShopState(base);
		InputStream in = ShopState.class.getResourceAsStream("/shopserver/seed.json");
		if (in == null) throw new IOException("/shopserver/seed.json is not on the class path");
		JsonObject seed;
		try {
			seed = s.resolve(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))).getAsJsonObject();
		} finally {
			in.close();
		}
		s.config = seed.getAsJsonObject("config");
		s.businesses = list(seed, "businesses");
		s.stores = list(seed, "stores");
		s.categories = list(seed, "categories");
		s.goods = list(seed, "goods");
		s.events = list(seed, "events");
		s.services = list(seed, "services");
		s.articleClasses = list(seed, "article_classes");
		s.articles = list(seed, "articles");
		s.comments = list(seed, "comments");
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("layouts").entrySet()) s.layouts.put(e.getKey(), e.getValue().getAsJsonObject());
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("pages").entrySet()) s.pages.put(e.getKey(), e.getValue().getAsJsonObject());
		for (JsonElement m : seed.getAsJsonArray("members")) s.members.add(ShopServer.GSON.fromJson(m, Member.class));
		for (JsonObject store : s.stores) s.completeStore(store);
		JsonObject goodsDefaults = seed.getAsJsonObject("goods_defaults");
		for (int i = 0; i < s.goods.size(); i++) s.completeGoods(s.goods.get(i), goodsDefaults, i + 1);
		for (JsonElement o : seed.getAsJsonArray("orders")) OrderOps.seedOrder(s, o.getAsJsonObject());
		return s;
	}

	private static List<JsonObject> list(JsonObject seed, String name) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : seed.getAsJsonArray(name)) list.add(e.getAsJsonObject());
		return list;
	}

	private static final Pattern TIME_TOKEN = Pattern.compile("@now([+-]\\d+)([dhm])");

	/** Seed strings: "/img/.." and "/page/.." become URLs on this server, "@now+3d" (d/h/m) a unix time in seconds. */
	private JsonElement resolve(JsonElement e) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) f.setValue(resolve(f.getValue()));
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) a.set(i, resolve(a.get(i)));
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			String v = e.getAsString();
			if (v.startsWith("/img/") || v.startsWith("/page/")) return new JsonPrimitive(base + v);
			Matcher m = TIME_TOKEN.matcher(v);
			if (m.matches()) {
				long unit = "d".equals(m.group(2)) ? 86400 : "h".equals(m.group(2)) ? 3600 : 60;
				return new JsonPrimitive(String.valueOf(now() + Long.parseLong(m.group(1)) * unit));
			}
		}
		return e;
	}

	/** Store fields derived from others: the logo, the business it belongs to, the delivery radius. */
	private void completeStore(JsonObject store) {
		if (!store.has("store_logo")) store.add("store_logo", store.get("store_label"));
		for (JsonObject b : businesses) {
			if (str(b, "store_id").equals(str(store, "store_id"))) {
				store.addProperty("business_id", str(b, "business_id"));
				store.addProperty("business_name", str(b, "business_name"));
			}
		}
		// The delivery radius is the largest distance of store_delivery_time ([{"distance":"3000","time":"30"}]).
		int radius = 0;
		for (JsonElement step : JsonParser.parseString(str(store, "store_delivery_time")).getAsJsonArray()) {
			radius = Math.max(radius, step.getAsJsonObject().get("distance").getAsInt());
		}
		store.addProperty("_radius", radius > 0 ? radius : config.get("near_distance_setting").getAsInt());
	}

	/** Goods fields taken from the seed's defaults or derived (names, image sizes, detail body). */
	private void completeGoods(JsonObject g, JsonObject defaults, int sort) {
		for (Map.Entry<String, JsonElement> d : defaults.entrySet()) {
			if (!g.has(d.getKey())) g.add(d.getKey(), d.getValue());
		}
		JsonObject category = find(categories, "stc_id", str(g, "cate_id"));
		String image = str(g, "goods_image");
		g.addProperty("goods_commonid", str(g, "goods_id"));
		g.addProperty("store_name", str(store(str(g, "store_id")), "store_name"));
		g.addProperty("goods_stcname", category == null ? "" : str(category, "stc_name"));
		if (!g.has("goods_sort")) g.addProperty("goods_sort", String.valueOf(sort));
		for (String size : new String[]{"goods_image_url", "goods_image_url_big", "goods_image_240", "goods_image_320", "goods_image_hd"}) {
			g.addProperty(size, image);
		}
		if (!g.has("goods_body")) {
			g.addProperty("goods_body", "<p>" + str(g, "goods_jingle") + "</p><p><img src=\"" + image + "\"/></p>");
		}
	}

	// ---- lookups

	public static String str(JsonObject o, String name) {
		JsonElement e = o == null ? null : o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	public static JsonObject find(List<JsonObject> list, String field, String value) {
		if (value == null) return null;
		for (JsonObject o : list) {
			if (value.equals(str(o, field))) return o;
		}
		return null;
	}

	public static List<JsonObject> filter(List<JsonObject> list, String field, String value) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject o : list) {
			if (str(o, field).equals(value)) found.add(o);
		}
		return found;
	}

	public JsonObject store(String storeId) {
		return find(stores, "store_id", storeId);
	}

	public JsonObject business(String businessId) {
		return find(businesses, "business_id", businessId);
	}

	public JsonObject goods(String goodsId) {
		return find(goods, "goods_id", goodsId);
	}

	public Member memberByKey(String key) {
		if (key == null) return null;
		for (Member m : members) {
			if (m.keys.contains(key)) return m;
		}
		return null;
	}

	public Member memberById(String memberId) {
		for (Member m : members) {
			if (m.member_id.equals(memberId)) return m;
		}
		return null;
	}

	public Member memberByPhone(String phone) {
		for (Member m : members) {
			if (m.phone.equals(phone)) return m;
		}
		return null;
	}

	/** The store's categories ordered by stc_sort. */
	public List<JsonObject> categoriesOf(String storeId) {
		List<JsonObject> list = filter(categories, "store_id", storeId);
		list.sort((a, b) -> Integer.compare(a.get("stc_sort").getAsInt(), b.get("stc_sort").getAsInt()));
		return list;
	}

	/** The store's goods on sale (goods_state 1), ordered by goods_sort. */
	public List<JsonObject> goodsOf(String storeId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject g : filter(goods, "store_id", storeId)) {
			if ("1".equals(str(g, "goods_state"))) list.add(g);
		}
		list.sort((a, b) -> Integer.compare(a.get("goods_sort").getAsInt(), b.get("goods_sort").getAsInt()));
		return list;
	}

	// ---- views: copies of the records as the app reads them, with the per-request fields filled in

	public static JsonObject publicCopy(JsonObject record) {
		JsonObject copy = new JsonObject();
		for (Map.Entry<String, JsonElement> f : record.entrySet()) {
			if (!f.getKey().startsWith("_")) copy.add(f.getKey(), f.getValue().deepCopy());
		}
		return copy;
	}

	/** A StoreModel: distance from (lat, lon) when known, is_favorites for the member (0 when anonymous). */
	public JsonObject storeView(JsonObject store, Double lat, Double lon, Member m) {
		JsonObject v = publicCopy(store);
		v.addProperty("distance", lat == null || lon == null ? 0 : (int) Math.round(distanceTo(store, lat, lon)));
		v.addProperty("is_favorites", m != null && m.favorites.contains("store:" + str(store, "store_id")) ? 1 : 0);
		return v;
	}

	/** A GoodsModel: if_buy from the stock, is_buy ("no" = not bought yet) for the member. */
	public JsonObject goodsView(JsonObject g, Member m) {
		JsonObject v = publicCopy(g);
		boolean inStock = g.get("goods_storage").getAsInt() > 0;
		v.addProperty("if_buy", inStock ? 1 : 0);
		v.addProperty("if_buy_info", inStock ? "" : "已售罄");
		v.addProperty("is_buy", m != null && m.bought.contains(str(g, "goods_id")) ? "yes" : "no");
		v.addProperty("add_num", 0);
		return v;
	}

	// ---- helpers

	/** Metres between a store and a point (haversine). */
	public static double distanceTo(JsonObject store, double lat, double lon) {
		return distance(lat, lon, store.get("point_lat").getAsDouble(), store.get("point_lng").getAsDouble());
	}

	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	public static String money(double amount) {
		return String.format(Locale.US, "%.2f", amount);
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** A random token of 32 hex digits (member keys, session ids). */
	public String newToken() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) sb.append(String.format("%02x", b));
		return sb.toString();
	}

	public int randomInt(int bound) {
		return random.nextInt(bound);
	}

	/** Records a store visit of a visitor (see Request.visitor()); the most recent visit comes first. */
	public void visit(String visitor, String storeId) {
		LinkedList<String> history = storeHistory.get(visitor);
		if (history == null) storeHistory.put(visitor, history = new LinkedList<String>());
		history.remove(storeId);
		history.addFirst(storeId);
	}

	/** Adds a system message for the member (member/messageList reads them). */
	public void addMessage(Member m, String body) {
		JsonObject msg = new JsonObject();
		msg.addProperty("message_id", String.valueOf(++lastMessageId));
		msg.addProperty("message_title", "系统消息");
		msg.addProperty("message_body", body);
		msg.addProperty("message_time", String.valueOf(now()));
		msg.addProperty("message_update_time", String.valueOf(now()));
		msg.addProperty("message_open", "0");
		msg.addProperty("message_state", "0");
		msg.addProperty("from_member_id", "0");
		msg.addProperty("from_member_name", "系统消息");
		m.messages.add(msg);
	}

	/** One more than the highest numeric id under field in the records (1 when there are none). */
	static int nextId(List<JsonObject> records, String field) {
		int id = 0;
		for (JsonObject o : records) id = Math.max(id, o.get(field).getAsInt());
		return id + 1;
	}
}
