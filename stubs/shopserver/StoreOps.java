// Server stand-in: store and business discovery of the shop server (nearby, search, template stores, store
// details, home ads) and the member's store history and favourites.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static shopserver.ShopServer.ERROR_FAIL;
import static shopserver.ShopServer.ERROR_NO_DATA;
import static shopserver.ShopServer.ok;
import static shopserver.ShopState.str;

class StoreOps {

	static void register(ShopServer s) {
		s.on("store", "userNearBusiness", StoreOps::nearBusiness);
		s.on("store", "businessInfo", StoreOps::businessInfo);
		s.on("store", "userNearStore", StoreOps::nearStore);
		s.on("store", "storeSearch", StoreOps::storeSearch);
		s.on("store", "storeRecommendList", StoreOps::recommendList);
		s.on("store", "storeInfo", StoreOps::storeInfo);
		s.on("store", "store_layout_config", StoreOps::layoutConfig);
		s.on("member", "storeHistoreyList", StoreOps::historyList);
		s.on("member_favorites", "memberFavorites", StoreOps::addFavorite);
		s.on("member_favorites", "memberFavoritesCancel", StoreOps::cancelFavorite);
		s.on("member_favorites", "memberFavoritesList", StoreOps::favoriteList);
	}

	/** "Nothing nearby": the app's fallbacks run only on an error, and it offers the openlink page. */
	static ShopServer.Fail nothingNear(ShopServer.Request r) {
		return new ShopServer.Fail(ERROR_NO_DATA, "附近暂无店铺").with("openlink", str(r.state.config, "openlink"));
	}

	/** The stores (not template stores) whose delivery radius covers (lat, lon), nearest first. */
	static List<JsonObject> storesInReach(ShopState state, Double lat, Double lon) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		if (lat == null || lon == null) return found;
		for (JsonObject store : state.stores) {
			if (store.get("store_type").getAsInt() != 1 && ShopState.distanceTo(store, lat, lon) <= store.get("_radius").getAsDouble()) {
				found.add(store);
			}
		}
		sortByDistance(found, lat, lon);
		return found;
	}

	static void sortByDistance(List<JsonObject> stores, Double lat, Double lon) {
		if (lat == null || lon == null) return;
		stores.sort((a, b) -> Double.compare(ShopState.distanceTo(a, lat, lon), ShopState.distanceTo(b, lat, lon)));
	}

	/** StoreModels of the stores for the caller (distance from the request's point, is_favorites). */
	static JsonArray storeViews(ShopServer.Request r, List<JsonObject> stores) {
		ShopState.Member m = r.member();
		JsonArray out = new JsonArray();
		for (JsonObject store : stores) out.add(r.state.storeView(store, r.getDouble("lat"), r.getDouble("lon"), m));
		return out;
	}

	static JsonObject storeList(ShopServer.Request r, List<JsonObject> stores, String emptyMsg) {
		List<JsonObject> page = r.page(stores);
		if (page.isEmpty()) throw new ShopServer.Fail(ERROR_NO_DATA, emptyMsg);
		return ok(storeViews(r, page));
	}

	/** The businesses whose store reaches (lat, lon), nearest first. */
	static Object nearBusiness(ShopServer.Request r) {
		JsonArray data = new JsonArray();
		for (JsonObject store : storesInReach(r.state, r.getDouble("lat"), r.getDouble("lon"))) {
			JsonObject business = ShopState.find(r.state.businesses, "store_id", str(store, "store_id"));
			if (business != null) data.add(ShopState.publicCopy(business));
		}
		if (data.size() == 0) throw nothingNear(r);
		return ok(data);
	}

	/** The StoreModel of a business's store. */
	static Object businessInfo(ShopServer.Request r) {
		JsonObject business = r.state.business(r.get("business_id"));
		if (business == null) business = ShopState.find(r.state.businesses, "store_id", r.get("business_store_id"));
		if (business == null) throw new ShopServer.Fail(ERROR_FAIL, "商家不存在");
		JsonObject store = r.state.store(str(business, "store_id"));
		return ok(r.state.storeView(store, r.getDouble("lat"), r.getDouble("lon"), r.member()));
	}

	static Object nearStore(ShopServer.Request r) {
		List<JsonObject> stores = r.page(storesInReach(r.state, r.getDouble("lat"), r.getDouble("lon")));
		if (stores.isEmpty()) throw nothingNear(r);
		return ok(storeViews(r, stores));
	}

	/** type=city: stores in the city named by keyword; type=name: stores whose name holds keyword. */
	static Object storeSearch(ShopServer.Request r) {
		String keyword = r.need("keyword", "请输入关键字").trim().toLowerCase(Locale.ROOT);
		boolean byCity = "city".equals(r.get("type"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject store : r.state.stores) {
			String text = byCity ? str(store, "area_info") + " " + str(store, "store_address")
					: str(store, "store_name") + " " + str(store, "store_linjia_name");
			if (store.get("store_type").getAsInt() != 1 && text.toLowerCase(Locale.ROOT).contains(keyword)) found.add(store);
		}
		sortByDistance(found, r.getDouble("lat"), r.getDouble("lon"));
		return storeList(r, found, "没有找到相关店铺");
	}

	/** The template (demo) stores, store_type 1: they can be browsed but not ordered from. */
	static Object recommendList(ShopServer.Request r) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject store : r.state.stores) {
			if (store.get("store_type").getAsInt() == 1) found.add(store);
		}
		sortByDistance(found, r.getDouble("lat"), r.getDouble("lon"));
		return storeList(r, found, "暂无推荐店铺");
	}

	/** The current store (common store_id). */
	static JsonObject currentStore(ShopServer.Request r) {
		JsonObject store = r.state.store(r.need("store_id", "请先选择店铺"));
		if (store == null) throw new ShopServer.Fail(ERROR_FAIL, "店铺不存在");
		return store;
	}

	static Object storeInfo(ShopServer.Request r) {
		return ok(r.state.storeView(currentStore(r), r.getDouble("lat"), r.getDouble("lon"), r.member()));
	}

	/** The home ads of the current store (the seed's "default" layout for a store without its own). */
	static Object layoutConfig(ShopServer.Request r) {
		JsonObject layout = r.state.layouts.get(r.get("store_id", ""));
		return ok((layout != null ? layout : r.state.layouts.get("default")).deepCopy());
	}

	static Object historyList(ShopServer.Request r) {
		ShopState.Member m = r.needMember();
		List<JsonObject> stores = new ArrayList<JsonObject>();
		List<String> ids = r.state.storeHistory.get("member:" + m.member_id);
		if (ids != null) for (String id : ids) stores.add(r.state.store(id));
		return storeList(r, stores, "暂无历史店铺");
	}

	/** Favourites of the "store" type (the only one the app uses). */
	static String favoriteKey(ShopServer.Request r) {
		if (!"store".equals(r.get("ftype"))) throw new ShopServer.Fail(ERROR_FAIL, "不支持的收藏类型");
		String fid = r.need("fid", "店铺不存在");
		if (r.state.store(fid) == null) throw new ShopServer.Fail(ERROR_FAIL, "店铺不存在");
		return "store:" + fid;
	}

	static Object addFavorite(ShopServer.Request r) {
		ShopState.Member m = r.needMember();
		m.favorites.add(favoriteKey(r));
		return ok(null, "收藏成功");
	}

	static Object cancelFavorite(ShopServer.Request r) {
		ShopState.Member m = r.needMember();
		m.favorites.remove(favoriteKey(r));
		return ok(null, "已取消收藏");
	}

	static Object favoriteList(ShopServer.Request r) {
		ShopState.Member m = r.needMember();
		if (!"store".equals(r.get("ftype"))) throw new ShopServer.Fail(ERROR_FAIL, "不支持的收藏类型");
		List<JsonObject> stores = new ArrayList<JsonObject>();
		for (String key : m.favorites) {
			if (key.startsWith("store:")) stores.add(r.state.store(key.substring(6)));
		}
		return storeList(r, stores, "暂无收藏的店铺");
	}
}
