// Server stand-in: start-up and housekeeping ops of the shop server (app config, anonymous session, client log,
// store visits, hot search words) and the local services grid.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static shopserver.ShopServer.ERROR_FAIL;
import static shopserver.ShopServer.ok;
import static shopserver.ShopState.str;

class MainOps {

	static void register(ShopServer s) {
		s.on("main", "appVersion", MainOps::appVersion);
		s.on("register", "get_sess_id", MainOps::sessId);
		s.on("main", "logRecord", MainOps::logRecord);
		s.on("main", "recordMsg", MainOps::recordMsg);
		s.on("main", "getHotKeyword", MainOps::hotKeyword);
		s.on("service_tool", "tool_list", MainOps::toolList);
	}

	/** App config; runs at start-up without a login, so it always succeeds. */
	static Object appVersion(ShopServer.Request r) {
		JsonObject c = r.state.config;
		JsonObject data = new JsonObject();
		data.addProperty("app_version", str(c, "app_version"));
		data.addProperty("app_downlink", str(c, "app_downlink"));
		data.add("hot_keyword", hotWordBatch(r.state, 0));
		data.addProperty("near_distance_setting", c.get("near_distance_setting").getAsInt());
		return ok(data);
	}

	/** An anonymous session id for the device (the same one again for a device that already has one). */
	static Object sessId(ShopServer.Request r) {
		String device = r.get("deviceid", "");
		String sessId = null;
		for (Map.Entry<String, String> e : r.state.sessions.entrySet()) {
			if (!device.isEmpty() && e.getValue().equals(device)) sessId = e.getKey();
		}
		if (sessId == null) {
			sessId = r.state.newToken();
			r.state.sessions.put(sessId, device);
		}
		JsonObject data = new JsonObject();
		data.addProperty("sess_id", sessId);
		return ok(data);
	}

	/** The client's log sink: takes the message, never fails. */
	static Object logRecord(ShopServer.Request r) {
		return ok(null);
	}

	/** A visit of the caller (member, else device) to a store; it feeds member/storeHistoreyList. */
	static Object recordMsg(ShopServer.Request r) {
		String storeId = r.need("store_id", "请先选择店铺");
		if (r.state.store(storeId) == null) throw new ShopServer.Fail(ERROR_FAIL, "店铺不存在");
		r.state.visit(r.visitor(), storeId);
		return ok(null);
	}

	/** The next batch of hot words for the caller ("换一批"). */
	static Object hotKeyword(ShopServer.Request r) {
		String visitor = r.visitor();
		Integer turn = r.state.hotWordTurns.get(visitor);
		turn = turn == null ? 1 : turn + 1;
		r.state.hotWordTurns.put(visitor, turn);
		return ok(hotWordBatch(r.state, turn));
	}

	/**
	 * Batch number turn of the hot words: the most searched keywords first, then the configured ones, taken
	 * round-robin in batches of config.hot_keyword_batch.
	 */
	static JsonArray hotWordBatch(ShopState state, int turn) {
		List<Map.Entry<String, Integer>> searched = new ArrayList<Map.Entry<String, Integer>>(state.searchCounts.entrySet());
		searched.sort((a, b) -> b.getValue() - a.getValue());
		Set<String> words = new LinkedHashSet<String>();
		for (Map.Entry<String, Integer> e : searched) words.add(e.getKey());
		for (JsonElement w : state.config.getAsJsonArray("hot_keywords")) words.add(w.getAsString());
		List<String> all = new ArrayList<String>(words);
		int batch = Math.min(state.config.get("hot_keyword_batch").getAsInt(), all.size());
		JsonArray out = new JsonArray();
		for (int i = 0; i < batch; i++) out.add(all.get((turn * batch + i) % all.size()));
		return out;
	}

	/** The local services (open ones, of the asked open_type); an empty list is still a success. */
	static Object toolList(ShopServer.Request r) {
		String openType = r.get("open_type");
		JsonArray data = new JsonArray();
		for (JsonObject service : r.state.services) {
			boolean typeMatches = openType == null || openType.equals(str(service.getAsJsonObject("service_config"), "open_type"));
			if ("1".equals(str(service, "service_state")) && typeMatches) data.add(ShopState.publicCopy(service));
		}
		return ok(data);
	}
}
