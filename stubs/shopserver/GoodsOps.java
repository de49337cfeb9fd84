// Server stand-in: the catalogue of the shop server (categories, goods lists, search, goods detail) and the
// activities ("促销", the pseudo-category 100000), whose state and countdown follow the server clock.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static shopserver.ShopServer.ERROR_FAIL;
import static shopserver.ShopServer.ERROR_NO_DATA;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.okList;
import static shopserver.ShopState.str;

class GoodsOps {

	/** The cate_id of the activities pseudo-category (and of the goods sold in an activity). */
	static final String EVENT_CATE_ID = "100000";

	static void register(ShopServer s) {
		s.on("goods_class", "storeGoodsClass", r -> categories(r, StoreOps.currentStore(r)));
		s.on("goods_class", "linjia_storeGoodsClass", r -> categories(r, businessStore(r)));
		s.on("goods", "storeGoodsList", r -> goodsList(r, StoreOps.currentStore(r)));
		s.on("goods", "linjia_storeGoodsList", r -> goodsList(r, businessStore(r)));
		s.on("goods", "linjia_index", GoodsOps::businessHome);
		s.on("goods", "getJSON_goodslist", GoodsOps::eventDetail);
		s.on("goods", "goodsInfo", GoodsOps::goodsInfo);
		s.on("goods", "goodsSearch", GoodsOps::goodsSearch);
		s.on("goods", "goodsCommendList", GoodsOps::commendList);
	}

	/** The store of the business (business_id, else business_store_id). */
	static JsonObject businessStore(ShopServer.Request r) {
		JsonObject business = r.state.business(r.get("business_id"));
		JsonObject store = r.state.store(business != null ? str(business, "store_id") : r.get("business_store_id"));
		if (store == null) throw new ShopServer.Fail(ERROR_FAIL, "商家不存在");
		return store;
	}

	/** The store's categories, with the activities pseudo-category first while it has activities to show. */
	static Object categories(ShopServer.Request r, JsonObject store) {
		String storeId = str(store, "store_id");
		JsonArray data = new JsonArray();
		if (!openEvents(r.state, storeId).isEmpty()) {
			JsonObject events = new JsonObject();
			events.addProperty("stc_id", EVENT_CATE_ID);
			events.addProperty("stc_name", "促销商品");
			events.addProperty("stc_parent_id", "0");
			events.addProperty("store_id", storeId);
			events.addProperty("stc_sort", "0");
			events.addProperty("stc_comment", "");
			events.addProperty("stc_goods_version", "0");
			data.add(events);
		}
		for (JsonObject c : r.state.categoriesOf(storeId)) data.add(ShopState.publicCopy(c));
		if (data.size() == 0) throw new ShopServer.Fail(ERROR_NO_DATA, "暂无分类");
		JsonObject reply = ok(data);
		reply.addProperty("store_goods_limit", str(store, "store_goods_limit"));
		reply.addProperty("goods_class_version", str(r.state.config, "goods_class_version"));
		return reply;
	}

	/** The goods of a category (cate_id) of the store, or for cate_id 100000 its activities. */
	static Object goodsList(ShopServer.Request r, JsonObject store) {
		String storeId = str(store, "store_id");
		String cateId = r.need("cate_id", "请选择分类");
		if (EVENT_CATE_ID.equals(cateId)) {
			List<JsonObject> events = new ArrayList<JsonObject>();
			for (JsonObject e : openEvents(r.state, storeId)) events.add(eventView(e));
			return okList(r, events, "暂无活动");
		}
		ShopState.Member m = r.member();
		List<JsonObject> goods = new ArrayList<JsonObject>();
		for (JsonObject g : r.state.goodsOf(storeId)) {
			if (cateId.equals(str(g, "cate_id"))) goods.add(r.state.goodsView(g, m));
		}
		return okList(r, goods, "暂无商品");
	}

	/** The business home: its activities, its categories with a picture, and its recommended goods. */
	static Object businessHome(ShopServer.Request r) {
		JsonObject store = businessStore(r);
		String storeId = str(store, "store_id");
		ShopState.Member m = r.member();
		JsonArray events = new JsonArray(), classes = new JsonArray(), goods = new JsonArray();
		for (JsonObject e : openEvents(r.state, storeId)) events.add(eventView(e));
		for (JsonObject c : r.state.categoriesOf(storeId)) {
			if (!str(c, "stc_pic").isEmpty()) classes.add(ShopState.publicCopy(c));
		}
		for (JsonObject g : r.state.goodsOf(storeId)) {
			if ("1".equals(str(g, "goods_commend"))) goods.add(r.state.goodsView(g, m));
		}
		if (events.size() + classes.size() + goods.size() == 0) throw new ShopServer.Fail(ERROR_NO_DATA, "暂无商品");
		JsonObject data = new JsonObject();
		data.add("activity_list", events);
		data.add("goods_class", classes);
		data.add("linjia_goods_list", goods);
		return ok(data);
	}

	/** An activity with its goods at the activity price. */
	static Object eventDetail(ShopServer.Request r) {
		JsonObject event = ShopState.find(r.state.events, "activity_info_id", r.get("id"));
		if (event == null) throw new ShopServer.Fail(ERROR_FAIL, "活动不存在");
		ShopState.Member m = r.member();
		JsonObject data = eventView(event);
		JsonArray goods = new JsonArray();
		for (JsonElement item : event.getAsJsonArray("_goods")) {
			goods.add(eventGoodsView(r.state, event, item.getAsJsonObject(), m));
		}
		data.add("goods_list", goods);
		return ok(data);
	}

	/**
	 * One goods' detail. is_from_activity_info is the activity id when opened from an activity, else 1 for an
	 * activity goods (cate_id 100000) or 0; from an activity the activity price and stock apply.
	 */
	static Object goodsInfo(ShopServer.Request r) {
		JsonObject g = r.state.goods(r.get("goods_id"));
		if (g == null || !"1".equals(str(g, "goods_state"))) throw new ShopServer.Fail(ERROR_FAIL, "商品不存在或已下架");
		g.addProperty("goods_click", String.valueOf(g.get("goods_click").getAsInt() + 1));
		String from = r.get("is_from_activity_info", "0");
		for (JsonObject event : r.state.events) {
			boolean asked = from.equals(str(event, "activity_info_id")) || "1".equals(from) && eventState(event) == 1;
			JsonObject item = asked ? eventItem(event, str(g, "goods_id")) : null;
			if (item != null) return ok(eventGoodsView(r.state, event, item, r.member()));
		}
		return ok(r.state.goodsView(g, r.member()));
	}

	/** Goods of the current store (of every store when none is chosen) whose name or slogan holds the keyword. */
	static Object goodsSearch(ShopServer.Request r) {
		String keyword = r.need("keyword", "请输入搜索关键字").trim();
		String lower = keyword.toLowerCase(Locale.ROOT);
		ShopState.Member m = r.member();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject store : r.state.stores) {
			if (r.get("store_id") != null ? !str(store, "store_id").equals(r.get("store_id")) : store.get("store_type").getAsInt() == 1) continue;
			for (JsonObject g : r.state.goodsOf(str(store, "store_id"))) {
				String text = (str(g, "goods_name") + " " + str(g, "goods_jingle")).toLowerCase(Locale.ROOT);
				if (text.contains(lower)) found.add(r.state.goodsView(g, m));
			}
		}
		if (!found.isEmpty() && r.firstPage()) {
			// A search that finds goods counts towards the hot words.
			Integer count = r.state.searchCounts.get(keyword);
			r.state.searchCounts.put(keyword, count == null ? 1 : count + 1);
		}
		return okList(r, found, "暂无商品");
	}

	/** The recommended goods (goods_commend 1) of the current store. */
	static Object commendList(ShopServer.Request r) {
		ShopState.Member m = r.member();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject g : r.state.goodsOf(str(StoreOps.currentStore(r), "store_id"))) {
			if ("1".equals(str(g, "goods_commend"))) found.add(r.state.goodsView(g, m));
		}
		return okList(r, found, "暂无推荐商品");
	}

	// ---- activities

	/** 0 = not started, 1 = running, 2 = ended (from the internal _start/_end unix times). */
	static int eventState(JsonObject e) {
		long now = ShopState.now();
		return now < e.get("_start").getAsLong() ? 0 : now <= e.get("_end").getAsLong() ? 1 : 2;
	}

	/** The store's activities that have not ended, by activity_sort. */
	static List<JsonObject> openEvents(ShopState state, String storeId) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject e : ShopState.filter(state.events, "_store_id", storeId)) {
			if (eventState(e) != 2) found.add(e);
		}
		found.sort((a, b) -> Integer.compare(a.get("activity_sort").getAsInt(), b.get("activity_sort").getAsInt()));
		return found;
	}

	/** An EventModel: its state, the countdown in seconds to its start (not started) or end (running), its dates. */
	static JsonObject eventView(JsonObject e) {
		JsonObject v = ShopState.publicCopy(e);
		long now = ShopState.now(), start = e.get("_start").getAsLong(), end = e.get("_end").getAsLong();
		int state = eventState(e);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		v.addProperty("activity_state_id", state);
		v.addProperty("activity_state", state == 0 ? "未开始" : state == 1 ? "进行中" : "已结束");
		v.addProperty("activity_countdown", state == 0 ? start - now : state == 1 ? end - now : 0);
		v.addProperty("activity_start_date", format.format(new Date(start * 1000)));
		v.addProperty("activity_end_date", format.format(new Date(end * 1000)));
		v.addProperty("server_current_time", String.valueOf(now));
		return v;
	}

	/** The activity's entry {goods_id, activity_price, activity_stock, activity_limit_num} for a goods, or null. */
	static JsonObject eventItem(JsonObject event, String goodsId) {
		for (JsonElement item : event.getAsJsonArray("_goods")) {
			if (goodsId.equals(str(item.getAsJsonObject(), "goods_id"))) return item.getAsJsonObject();
		}
		return null;
	}

	/** A goods as sold in an activity: cate_id 100000, the activity price, stock and per-user limit. */
	static JsonObject eventGoodsView(ShopState state, JsonObject event, JsonObject item, ShopState.Member m) {
		JsonObject g = state.goods(str(item, "goods_id"));
		JsonObject v = state.goodsView(g, m);
		int stock = Math.min(item.get("activity_stock").getAsInt(), g.get("goods_storage").getAsInt());
		v.addProperty("cate_id", EVENT_CATE_ID);
		v.addProperty("goods_price", str(item, "activity_price"));
		v.addProperty("goods_storage", stock);
		v.addProperty("if_buy", stock > 0 ? 1 : 0);
		v.addProperty("if_buy_info", stock > 0 ? "" : "已抢光");
		v.addProperty("activity_info_id", str(event, "activity_info_id"));
		v.addProperty("activity_goods_id", str(event, "activity_info_id") + "_" + str(g, "goods_id"));
		v.addProperty("activity_price", str(item, "activity_price"));
		v.addProperty("activity_stock", String.valueOf(stock));
		v.addProperty("activity_goods_state", "1");
		v.addProperty("activity_limit_type", str(event, "activity_limit_type"));
		v.addProperty("activity_limit_num", str(item, "activity_limit_num"));
		if (item.get("activity_limit_num").getAsInt() > 0) {
			v.addProperty("goods_limit_buy", "2");
			v.addProperty("goods_limit_num", str(item, "activity_limit_num"));
		}
		return v;
	}
}
