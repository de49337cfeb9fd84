// Server stand-in: the member's system messages and vouchers (the "Mine" screens), and the user agreement
// (main/articleInfo: article 53, answered like article/articleInfo).
package shopserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static shopserver.ShopServer.ERROR_NO_DATA;
import static shopserver.ShopServer.okList;

class MemberOps {

	static void register(ShopServer s) {
		s.on("member", "messageList", MemberOps::messageList);
		s.on("member", "memberVoucherList", MemberOps::voucherList);
		s.on("main", "articleInfo", NewsOps::articleInfo);
	}

	/** The member's system messages (type systemmsg), newest first; listing them marks them read. */
	static Object messageList(ShopServer.Request r) {
		ShopState.Member m = r.needMember();
		if (!"systemmsg".equals(r.get("type"))) throw new ShopServer.Fail(ERROR_NO_DATA, "暂无消息");
		List<JsonObject> views = new ArrayList<JsonObject>();
		for (JsonObject msg : m.messages) views.add(0, msg.deepCopy());
		JsonObject reply = okList(r, views, "暂无消息");
		for (JsonObject msg : m.messages) msg.addProperty("message_open", "1");
		return reply;
	}

	/** The member's vouchers of voucher_state: 1 unused and not expired, 2 used, 3 expired unused. */
	static Object voucherList(ShopServer.Request r) {
		ShopState.Member m = r.needMember();
		int wanted = r.getInt("voucher_state", 1);
		long now = ShopState.now();
		List<JsonObject> views = new ArrayList<JsonObject>();
		for (JsonObject v : m.vouchers) {
			int state = v.get("_state").getAsInt() == 2 ? 2 : v.get("end_time").getAsLong() > now ? 1 : 3;
			if (state == wanted) views.add(ShopState.publicCopy(v));
		}
		return okList(r, views, "暂无优惠券");
	}
}
