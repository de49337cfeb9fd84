// Server stand-in: accounts of the shop server (SMS codes, registration, password reset, login, logout, member
// info, password change). There is no SMS gateway: a drawn code is printed to stdout.
package shopserver;

import com.google.gson.JsonObject;

import static shopserver.ShopServer.ERROR_FAIL;
import static shopserver.ShopServer.ok;

class AccountOps {

	/** A code is good for 10 minutes. */
	static final long CODE_LIFETIME = 600;

	static void register(ShopServer s) {
		s.on("register", "getcode", AccountOps::getCode);
		s.on("register", "authcode", r -> {
			checkCode(r, r.get("type", ""), false);
			return ok(null, "验证成功");
		});
		s.on("register", "regist", AccountOps::regist);
		s.on("register", "resetPass", AccountOps::resetPass);
		s.on("register", "login", AccountOps::login);
		s.on("register", "login_simple", AccountOps::loginSimple);
		s.on("logout", "index", AccountOps::logout);
		s.on("member", "memberInfo", AccountOps::memberInfo);
		s.on("member", "updatePass", AccountOps::updatePass);
		s.on("member", "updateName", AccountOps::updateName);
	}

	static String phone(ShopServer.Request r) {
		String phone = r.get("user_phone", "").trim();
		if (!phone.matches("1\\d{10}")) throw new ShopServer.Fail(ERROR_FAIL, "请输入正确的手机号");
		return phone;
	}

	static String newPassword(ShopServer.Request r) {
		String password = r.get("password", "");
		if (!password.matches("\\w{6,20}")) throw new ShopServer.Fail(ERROR_FAIL, "密码为6-20位字母、数字或下划线");
		return password;
	}

	/** Draws a 4-digit code for (user_phone, type) and "sends" it (prints it). */
	static Object getCode(ShopServer.Request r) {
		String phone = phone(r);
		String type = r.get("type", "");
		if (!type.equals("regist") && !type.equals("resetPass") && !type.equals("login")) {
			throw new ShopServer.Fail(ERROR_FAIL, "验证码类型错误");
		}
		boolean known = r.state.memberByPhone(phone) != null;
		if (type.equals("regist") && known) throw new ShopServer.Fail(ERROR_FAIL, "该手机号已注册");
		if (type.equals("resetPass") && !known) throw new ShopServer.Fail(ERROR_FAIL, "该手机号未注册");
		String code = String.format("%04d", r.state.randomInt(10000));
		r.state.smsCodes.put(phone + "/" + type, new ShopState.SmsCode(code, ShopState.now()));
		System.out.println("SMS code for " + phone + " (" + type + "): " + code);
		return ok(null, "发送成功");
	}

	/** Checks user_code against the code sent for (user_phone, type); consume drops it once used. */
	static String checkCode(ShopServer.Request r, String type, boolean consume) {
		String phone = phone(r);
		String key = phone + "/" + type;
		ShopState.SmsCode sent = r.state.smsCodes.get(key);
		if (sent == null || ShopState.now() - sent.sentAt > CODE_LIFETIME || !sent.code.equals(r.get("user_code", "").trim())) {
			throw new ShopServer.Fail(ERROR_FAIL, "验证码错误或已过期");
		}
		if (consume) r.state.smsCodes.remove(key);
		return phone;
	}

	static Object regist(ShopServer.Request r) {
		String password = newPassword(r);
		if (r.state.memberByPhone(phone(r)) != null) throw new ShopServer.Fail(ERROR_FAIL, "该手机号已注册");
		ShopState.Member m = newMember(r.state, checkCode(r, "regist", true));
		m.password = password;
		return ok(null, "注册成功");
	}

	static Object resetPass(ShopServer.Request r) {
		String password = newPassword(r);
		ShopState.Member m = r.state.memberByPhone(phone(r));
		if (m == null) throw new ShopServer.Fail(ERROR_FAIL, "该手机号未注册");
		checkCode(r, "resetPass", true);
		m.password = password;
		return ok(null, "修改密码成功");
	}

	static ShopState.Member newMember(ShopState state, String phone) {
		int id = 0;
		for (ShopState.Member other : state.members) id = Math.max(id, Integer.parseInt(other.member_id));
		ShopState.Member m = new ShopState.Member();
		m.member_id = String.valueOf(id + 1);
		m.phone = phone;
		m.member_name = phone;
		m.avatar = state.base + "/img/avatar.png";
		state.members.add(m);
		state.addMessage(m, "欢迎注册，祝您购物愉快！");
		return m;
	}

	/** The login reply {member_id, member_name, key}: the member's existing key, or a new one. */
	static Object loginReply(ShopState state, ShopState.Member m) {
		if (m.keys.isEmpty()) m.keys.add(state.newToken());
		JsonObject data = new JsonObject();
		data.addProperty("member_id", m.member_id);
		data.addProperty("member_name", m.member_name);
		data.addProperty("key", m.keys.iterator().next());
		return ok(data, "登录成功");
	}

	static Object login(ShopServer.Request r) {
		ShopState.Member m = r.state.memberByPhone(r.get("user_phone", "").trim());
		if (m == null || m.password == null || !m.password.equals(r.get("password"))) {
			throw new ShopServer.Fail(ERROR_FAIL, "用户名或密码错误");
		}
		if (r.get("cid") != null) m.cid = r.get("cid");
		return loginReply(r.state, m);
	}

	/** Login by an SMS code (type login); an unknown phone gets a new account without a password. */
	static Object loginSimple(ShopServer.Request r) {
		String phone = checkCode(r, "login", true);
		ShopState.Member m = r.state.memberByPhone(phone);
		if (m == null) m = newMember(r.state, phone);
		return loginReply(r.state, m);
	}

	/** Ends the key's login; succeeds even for an unknown key. */
	static Object logout(ShopServer.Request r) {
		ShopState.Member m = r.member();
		if (m != null) m.keys.remove(r.get("key"));
		return ok(null, "退出成功");
	}

	static Object memberInfo(ShopServer.Request r) {
		ShopState.Member m = r.needMember();
		int stores = 0, goods = 0, vouchers = 0, unread = 0;
		for (String f : m.favorites) {
			if (f.startsWith("store:")) stores++;
			if (f.startsWith("goods:")) goods++;
		}
		for (JsonObject v : m.vouchers) {
			if (v.get("_state").getAsInt() == 1 && v.get("end_time").getAsLong() > ShopState.now()) vouchers++;
		}
		for (JsonObject msg : m.messages) {
			if ("0".equals(ShopState.str(msg, "message_open"))) unread++;
		}
		JsonObject data = new JsonObject();
		data.addProperty("member_name", m.member_name);
		data.addProperty("member_id", m.member_id);
		data.addProperty("member_points", String.valueOf(m.member_points));
		data.addProperty("available_predeposit", ShopState.money(m.available_predeposit));
		data.addProperty("cashback_amount", ShopState.money(m.cashback_amount));
		data.addProperty("freeze_predeposit", ShopState.money(m.freeze_predeposit));
		data.addProperty("goods_collect", String.valueOf(goods));
		data.addProperty("store_collect", String.valueOf(stores));
		data.addProperty("voucher_count", vouchers);
		data.addProperty("message_sys_count", unread);
		data.addProperty("need_old_passwd", m.password != null ? 1 : 0);
		return ok(data);
	}

	/** A member with a password must give the old one (old_password). */
	static Object updatePass(ShopServer.Request r) {
		ShopState.Member m = r.needMember();
		if (m.password != null && !m.password.equals(r.get("old_password"))) throw new ShopServer.Fail(ERROR_FAIL, "原密码错误");
		m.password = newPassword(r);
		return ok(null, "修改成功");
	}

	/** A blank member_name is refused. */
	static Object updateName(ShopServer.Request r) {
		ShopState.Member m = r.needMember();
		String name = r.get("member_name", "").trim();
		if (name.isEmpty()) throw new ShopServer.Fail(ERROR_FAIL, "用户名不能为空");
		m.member_name = name;
		return ok(null, "修改成功");
	}
}
