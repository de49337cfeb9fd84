// Server stand-in: the member's delivery addresses (at most 10, kept in the order they were added, one of them
// the default).
package shopserver;

import com.google.gson.JsonObject;

import static shopserver.ShopServer.ERROR_FAIL;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.okList;
import static shopserver.ShopState.str;

class AddressOps {

	static final int MAX_ADDRESSES = 10;

	static void register(ShopServer s) {
		s.on("member_address", "address_list", AddressOps::list);
		s.on("member_address", "address_add", AddressOps::add);
		s.on("member_address", "address_edit", AddressOps::edit);
		s.on("member_address", "address_del", AddressOps::delete);
	}

	/** The member's address with the given id, or null. */
	static JsonObject address(ShopState.Member m, String addressId) {
		return ShopState.find(m.addresses, "address_id", addressId);
	}

	/** The member's default address, or null when the member has none. */
	static JsonObject defaultAddress(ShopState.Member m) {
		return ShopState.find(m.addresses, "is_default", "1");
	}

	static Object list(ShopServer.Request r) {
		ShopState.Member m = r.needMember();
		return okList(r, m.addresses, "您还没有收货地址，请添加");
	}

	/** Copies the request's fields into the address, checking the ones a delivery needs (an absent tag or map text stays). */
	static void fill(ShopServer.Request r, JsonObject a) {
		String name = r.need("true_name", "请填写收货人姓名").trim();
		String phone = r.need("mob_phone", "请填写联系电话").trim();
		String address = r.need("address", "请填写详细地址").trim();
		Double lat = r.getDouble("point_lat"), lng = r.getDouble("point_lng");
		if (lat == null || lng == null || lat == 0 || lng == 0) throw new ShopServer.Fail(ERROR_FAIL, "请在地图上标注位置");
		a.addProperty("true_name", name);
		a.addProperty("mob_phone", phone);
		a.addProperty("address", address);
		a.addProperty("pos_address", r.get("pos_address", str(a, "pos_address")));
		a.addProperty("addr_mark", r.get("addr_mark", str(a, "addr_mark")));
		a.addProperty("point_lat", r.get("point_lat").trim());
		a.addProperty("point_lng", r.get("point_lng").trim());
	}

	/** A new address; the member's first one becomes the default. */
	static Object add(ShopServer.Request r) {
		ShopState.Member m = r.needMember();
		if (m.addresses.size() >= MAX_ADDRESSES) throw new ShopServer.Fail(ERROR_FAIL, "最多只能添加" + MAX_ADDRESSES + "个收货地址");
		JsonObject a = new JsonObject();
		int id = 1;
		for (ShopState.Member other : r.state.members) id = Math.max(id, ShopState.nextId(other.addresses, "address_id"));
		a.addProperty("address_id", String.valueOf(id));
		fill(r, a);
		a.addProperty("is_default", m.addresses.isEmpty() ? "1" : "0");
		m.addresses.add(a);
		return ok(a.deepCopy(), "添加成功");
	}

	static JsonObject ownAddress(ShopServer.Request r, ShopState.Member m) {
		JsonObject a = address(m, r.need("address_id", "地址不存在"));
		if (a == null) throw new ShopServer.Fail(ERROR_FAIL, "地址不存在");
		return a;
	}

	static Object edit(ShopServer.Request r) {
		ShopState.Member m = r.needMember();
		fill(r, ownAddress(r, m));
		return ok(null, "修改成功");
	}

	/** Deletes an address; when it was the default, the first remaining one becomes the default. */
	static Object delete(ShopServer.Request r) {
		ShopState.Member m = r.needMember();
		JsonObject a = ownAddress(r, m);
		m.addresses.remove(a);
		if ("1".equals(str(a, "is_default")) && !m.addresses.isEmpty()) m.addresses.get(0).addProperty("is_default", "1");
		return ok(null, "删除成功");
	}
}
