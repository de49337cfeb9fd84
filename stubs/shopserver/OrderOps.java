// Server stand-in: checkout (the cart check and order creation, with and without a login), the member's
// orders (list, detail, cancel, receipt), online payment from the member's balance, and the red packet of a
// completed order. There is no merchant side and no payment provider: a provider payment is answered as not
// completed, and an order is out for delivery (state 30) only in the seed.
//
// An order is an OrderModel record plus these internal fields: _member_id, _order_hash (the client's token,
// which makes order creation idempotent), _voucher_id, _cashback (the
// cashback it used) and _bought (the per-user-limited goods ids it marked as bought).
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
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.okList;
import static shopserver.ShopState.money;
import static shopserver.ShopState.str;

class OrderOps {

	/** An online order not paid within 15 minutes of its add_time is cancelled (the app counts this down). */
	static final long PAY_TIMEOUT = 15 * 60;

	static final String PAY_ONLINE = "online", PAY_OFFLINE = "offline";

	static void register(ShopServer s) {
		s.on("member_buy", "buy_step_auth", r -> buyAuth(r, StoreOps.currentStore(r), r.needMember()));
		s.on("member_buy", "linjia_buy_step_auth", r -> buyAuth(r, GoodsOps.businessStore(r), r.needMember()));
		s.on("member_buy_nologin", "buy_nologin_auth", r -> buyAuth(r, StoreOps.currentStore(r), null));
		s.on("member_buy_nologin", "linjia_buy_nologin_auth", r -> buyAuth(r, GoodsOps.businessStore(r), null));
		s.on("member_buy", "buy_step", r -> buyStep(r, StoreOps.currentStore(r)));
		s.on("member_buy", "linjia_buy_step", r -> buyStep(r, GoodsOps.businessStore(r)));
		s.on("member_order", "order_list", OrderOps::orderList);
		s.on("member_order", "orderInfo", OrderOps::orderInfo);
		s.on("member_order", "order_cancel", OrderOps::cancelOrder);
		s.on("member_order", "order_receive", OrderOps::receiveOrder);
		s.on("member_order", "orderPayInfo", OrderOps::payInfo);
		s.on("member_payment", "payAuth", OrderOps::payAuth);
		s.on("hongbao", "record_hongbao_share", OrderOps::recordShare);
	}

	// ---- the cart

	/** One cart line: the goods, how many, the unit price, and the running activity it is sold in (or null). */
	static class Line {
		JsonObject goods, event, item;
		int num;
		double price;
		/** Limited per member: it is marked as bought for the member. */
		boolean perMember;
	}

	/** A checked cart of one store and its totals; mansong is the store's rule of the biggest discount the goods total reaches. */
	static class Cart {
		JsonObject store, mansong;
		final List<Line> lines = new ArrayList<Line>();
		double goodsTotal, freight;

		int promotion() {
			return mansong == null ? 0 : mansong.get("discount").getAsInt();
		}

		/** Goods and freight, less the promotion. */
		double total() {
			return round(goodsTotal + freight - promotion());
		}
	}

	static double round(double amount) {
		return Math.round(amount * 100) / 100.0;
	}

	static double price(JsonObject o, String name) {
		String v = str(o, name);
		return v.isEmpty() ? 0 : Double.parseDouble(v);
	}

	/** The running activity of the store that sells the goods, or null. */
	static JsonObject runningEvent(ShopState state, JsonObject g) {
		for (JsonObject e : ShopState.filter(state.events, "_store_id", str(g, "store_id"))) {
			if (GoodsOps.eventState(e) == 1 && GoodsOps.eventItem(e, str(g, "goods_id")) != null) return e;
		}
		return null;
	}

	/** The cart's lines, "goods_id|num,goods_id|num" (lines of 0 are left out), without checks. */
	static Cart parseCart(ShopState state, JsonObject store, String cartId) {
		Cart cart = new Cart();
		cart.store = store;
		for (String part : cartId.split(",")) {
			String[] f = part.trim().split("\\|");
			Line line = new Line();
			try {
				line.num = Integer.parseInt(f[1].trim());
			} catch (RuntimeException e) {
				throw new ShopServer.Fail(ERROR_FAIL, "购物车数据有误");
			}
			line.goods = state.goods(f[0].trim());
			if (line.goods == null || !str(line.goods, "store_id").equals(str(store, "store_id"))) {
				throw new ShopServer.Fail(ERROR_FAIL, "购物车中有不属于本店的商品，请清空购物车后重新选购");
			}
			if (line.num <= 0) continue;
			line.event = runningEvent(state, line.goods);
			line.item = line.event == null ? null : GoodsOps.eventItem(line.event, str(line.goods, "goods_id"));
			line.price = price(line.item != null ? line.item : line.goods, line.item != null ? "activity_price" : "goods_price");
			cart.lines.add(line);
			cart.goodsTotal += line.price * line.num;
		}
		if (cart.lines.isEmpty()) throw new ShopServer.Fail(ERROR_FAIL, "购物车是空的");
		cart.goodsTotal = round(cart.goodsTotal);
		cart.freight = freight(store, cart.goodsTotal);
		if (store.has("_mansong_rules")) for (JsonObject rule : jsonObjects(store.getAsJsonArray("_mansong_rules"))) {
			if (cart.goodsTotal >= price(rule, "price") && rule.get("discount").getAsInt() > cart.promotion()) cart.mansong = rule;
		}
		return cart;
	}

	/**
	 * The freight of the store's delivery plan. Plan 2: below store_start_price no order, below store_free_price
	 * store_post_price, else free. Plan 1: free from store_free_price (when above 0), else store_post_price.
	 */
	static double freight(JsonObject store, double goodsTotal) {
		double start = price(store, "store_start_price"), free = price(store, "store_free_price"), post = price(store, "store_post_price");
		if (store.get("delivery_plan").getAsInt() == 2) {
			if (goodsTotal < start) throw new ShopServer.Fail(ERROR_FAIL, "差" + money(start - goodsTotal) + "元起送");
			return goodsTotal < free ? post : 0;
		}
		return free > 0 && goodsTotal >= free ? 0 : post;
	}

	/** Parses the cart and checks it can be ordered: the store takes orders, stock, and the purchase limits. */
	static Cart checkCart(ShopState state, JsonObject store, String cartId, ShopState.Member m) {
		if (store.get("store_type").getAsInt() == 1) throw new ShopServer.Fail(ERROR_FAIL, "示范店铺仅供浏览，暂不接单");
		if (store.get("store_work_state").getAsInt() != 1) throw new ShopServer.Fail(ERROR_FAIL, "店铺休息中，暂不接单");
		Cart cart = parseCart(state, store, cartId);
		int limitedKinds = 0;
		for (Line line : cart.lines) {
			JsonObject g = line.goods;
			String name = str(g, "goods_name");
			if (!"1".equals(str(g, "goods_state"))) throw new ShopServer.Fail(ERROR_FAIL, name + "已下架");
			int stock = g.get("goods_storage").getAsInt();
			int limit = 0;
			if (line.item != null) {
				stock = Math.min(stock, line.item.get("activity_stock").getAsInt());
				limit = line.item.get("activity_limit_num").getAsInt();
				line.perMember = limit > 0;
			} else if ("1".equals(str(g, "goods_limit_buy")) || "2".equals(str(g, "goods_limit_buy"))) {
				limit = g.get("goods_limit_num").getAsInt();
				line.perMember = "2".equals(str(g, "goods_limit_buy"));
			}
			if (line.num > stock) throw new ShopServer.Fail(ERROR_FAIL, name + "库存不足");
			if (limit > 0) {
				limitedKinds++;
				if (line.num > limit) throw new ShopServer.Fail(ERROR_FAIL, name + "限购" + limit + "件");
				if (line.perMember && m != null && m.bought.contains(str(g, "goods_id"))) {
					throw new ShopServer.Fail(ERROR_FAIL, name + "每人限购，您已购买过");
				}
			}
		}
		int kinds = Integer.parseInt(str(store, "store_goods_limit"));
		if (kinds > 0 && limitedKinds > kinds) throw new ShopServer.Fail(ERROR_FAIL, "最多只能购买" + kinds + "种限购商品");
		return cart;
	}

	/** The pay ways of the store: 0 online and cash on delivery, 1 online only, 2 cash on delivery only. */
	static int payType(JsonObject store) {
		JsonObject setting = store.getAsJsonObject("setting_tag");
		boolean online = setting != null && setting.get("pay_online").getAsInt() == 1;
		boolean offline = "1".equals(str(store, "store_pay_offline"));
		if (!online && !offline) throw new ShopServer.Fail(ERROR_FAIL, "店铺暂不支持下单");
		return online && offline ? 0 : online ? 1 : 2;
	}

	/** The member's unused vouchers that are valid now and good in the store (store_id "0": every store). */
	static List<JsonObject> usableVouchers(ShopState.Member m, JsonObject store) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		long now = ShopState.now();
		for (JsonObject v : m.vouchers) {
			String storeId = str(v, "store_id");
			boolean inStore = storeId.isEmpty() || storeId.equals("0") || storeId.equals(str(store, "store_id"));
			if (v.get("_state").getAsInt() == 1 && inStore && v.get("start_time").getAsLong() <= now && v.get("end_time").getAsLong() > now) {
				found.add(v);
			}
		}
		return found;
	}

	/** The order confirmation: totals, pay ways, and for a member the default address, cashback and vouchers. */
	static Object buyAuth(ShopServer.Request r, JsonObject store, ShopState.Member m) {
		Cart cart = checkCart(r.state, store, r.need("cart_id", "购物车是空的"), m);
		int payType = payType(store);
		JsonObject data = new JsonObject();
		data.addProperty("pay_name", payType == 2 ? PAY_OFFLINE : PAY_ONLINE);
		data.addProperty("store_goods_total", money(cart.goodsTotal));
		data.addProperty("store_freight_total", money(cart.freight));
		data.addProperty("store_promotion_total", cart.promotion());
		JsonArray rules = new JsonArray();
		if (cart.mansong != null) rules.add(ShopState.publicCopy(cart.mansong));
		data.add("store_mansong_rule_list", rules);
		data.addProperty("store_final_order_total", cart.total());
		JsonObject address = m == null ? null : AddressOps.defaultAddress(m);
		if (address != null) data.add("address_info", address.deepCopy());
		data.addProperty("pay_type", payType);
		data.addProperty("cashback_amount", money(m == null ? 0 : m.cashback_amount));
		JsonArray vouchers = new JsonArray();
		if (m != null) for (JsonObject v : usableVouchers(m, store)) vouchers.add(ShopState.publicCopy(v));
		data.add("voucher_list", vouchers);
		String bookingStart = "";
		for (Line line : cart.lines) {
			String start = str(line.goods, "booking_deliver_start_time");
			if (start.compareTo(bookingStart) > 0) bookingStart = start;
		}
		data.addProperty("booking_delivery_start_time", bookingStart);
		return ok(data);
	}

	/** Creates the order (once per order_hash) and answers its order_id. */
	static Object buyStep(ShopServer.Request r, JsonObject store) {
		ShopState.Member m = r.needMember();
		String hash = r.get("order_hash");
		if (hash != null) {
			for (JsonObject o : r.state.orders) {
				if (hash.equals(str(o, "_order_hash")) && m.member_id.equals(str(o, "_member_id"))) return orderIdReply(o);
			}
		}
		Cart cart = checkCart(r.state, store, r.need("cart_id", "购物车是空的"), m);
		JsonObject address = AddressOps.address(m, r.get("address_id"));
		if (address == null) throw new ShopServer.Fail(ERROR_FAIL, "请选择收货地址");
		int payType = payType(store);
		String payName = r.get("pay_name", payType == 2 ? PAY_OFFLINE : PAY_ONLINE);
		boolean online = PAY_ONLINE.equals(payName);
		if (!online && !PAY_OFFLINE.equals(payName) || online && payType == 2 || !online && payType == 1) {
			throw new ShopServer.Fail(ERROR_FAIL, "店铺不支持该支付方式");
		}
		JsonObject voucher = null;
		if (r.get("voucher") != null) {
			for (JsonObject v : usableVouchers(m, store)) {
				if (r.get("voucher").equals(str(v, "voucher"))) voucher = v;
			}
			if (voucher == null || cart.goodsTotal < price(voucher, "user_limit")) throw new ShopServer.Fail(ERROR_FAIL, "该优惠券不可用");
		}
		JsonObject order = newOrder(r.state, m, cart, address, online, ShopState.now());
		order.addProperty("_order_hash", hash == null ? "" : hash);
		order.addProperty("order_user_note", r.get("user_note", ""));
		order.addProperty("delivery_time", r.get("delivery_time", "立即配送"));
		order.addProperty("delivery_type", r.get("delivery_type", "0"));
		double amount = cart.total();
		if (voucher != null) {
			double off = Math.min(price(voucher, "price"), amount);
			amount = round(amount - off);
			voucher.addProperty("_state", 2);
			voucher.addProperty("user_used", "1");
			voucher.addProperty("order_id", str(order, "order_id"));
			order.addProperty("_voucher_id", str(voucher, "id"));
			order.addProperty("voucher_code", str(voucher, "voucher"));
			order.addProperty("voucher_info", str(voucher, "name") + "抵扣¥" + money(off));
		} else if ("1".equals(r.get("if_cashback")) && m.cashback_amount > 0) {
			double off = round(Math.min(m.cashback_amount, amount));
			amount = round(amount - off);
			m.cashback_amount = round(m.cashback_amount - off);
			order.addProperty("_cashback", off);
			order.addProperty("promotion_info", (cart.mansong == null ? "" : str(order, "promotion_info") + "，") + "返现抵扣¥" + money(off));
		}
		order.addProperty("order_amount", money(amount));
		// The goods leave the stock; per-member-limited ones count as bought.
		JsonArray bought = new JsonArray();
		for (Line line : cart.lines) {
			JsonObject g = line.goods;
			g.addProperty("goods_storage", g.get("goods_storage").getAsInt() - line.num);
			g.addProperty("goods_salenum", String.valueOf(g.get("goods_salenum").getAsInt() + line.num));
			if (line.item != null) line.item.addProperty("activity_stock", line.item.get("activity_stock").getAsInt() - line.num);
			if (line.perMember && m.bought.add(str(g, "goods_id"))) bought.add(str(g, "goods_id"));
		}
		order.add("_bought", bought);
		r.state.orders.add(order);
		r.state.visit("member:" + m.member_id, str(store, "store_id"));
		r.state.addMessage(m, "您的订单" + str(order, "order_sn") + "已提交" + (online ? "，请在15分钟内完成支付。" : "，等待商家接单。"));
		return orderIdReply(order);
	}

	static JsonObject orderIdReply(JsonObject order) {
		JsonObject data = new JsonObject();
		data.addProperty("order_id", str(order, "order_id"));
		return ok(data, "订单提交成功");
	}

	/** A new order of the cart in state 10 (online payment) or 5 (cash on delivery), with its first log entry. */
	static JsonObject newOrder(ShopState state, ShopState.Member m, Cart cart, JsonObject address, boolean online, long time) {
		int id = ShopState.nextId(state.orders, "order_id");
		JsonObject store = cart.store;
		String sn = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time * 1000)) + String.format(Locale.US, "%06d", id);
		JsonObject o = new JsonObject();
		o.addProperty("order_id", String.valueOf(id));
		o.addProperty("order_sn", sn);
		o.addProperty("pay_sn", "8" + sn);
		o.addProperty("store_id", str(store, "store_id"));
		o.addProperty("store_name", str(store, "store_name"));
		o.addProperty("store_linjia_name", str(store, "store_linjia_name"));
		o.addProperty("add_time", String.valueOf(time));
		o.addProperty("order_accept", "0");
		o.addProperty("payment_name", online ? "在线支付" : "货到付款");
		o.addProperty("order_pay", online ? "在线支付" : "货到付款");
		o.addProperty("goods_amount", money(cart.goodsTotal));
		o.addProperty("shipping_fee", money(cart.freight));
		o.addProperty("order_amount", money(cart.total()));
		o.addProperty("reciver_name", str(address, "true_name"));
		o.addProperty("reciver_address", (str(address, "pos_address") + " " + str(address, "address")).trim());
		o.addProperty("reciver_phone", str(address, "mob_phone"));
		o.addProperty("order_user_note", "");
		String gift = str(cart.mansong, "mansong_goods_name");
		o.addProperty("promotion_info", cart.mansong == null ? "无" : "满送优惠¥" + money(cart.promotion()) + (gift.isEmpty() ? "" : "，赠送" + gift));
		o.addProperty("voucher_info", "无");
		o.addProperty("delivery_time", "立即配送");
		o.addProperty("delivery_type", "0");
		o.add("extend_store", state.storeView(store, null, null, m));
		JsonArray goods = new JsonArray();
		for (Line line : cart.lines) {
			JsonObject g = line.item != null ? GoodsOps.eventGoodsView(state, line.event, line.item, m) : state.goodsView(line.goods, m);
			g.remove("goods_body");
			g.addProperty("goods_num", String.valueOf(line.num));
			g.addProperty("goods_price", money(line.price));
			goods.add(g);
		}
		o.add("extend_goods", goods);
		o.add("extend_order_log", new JsonArray());
		o.addProperty("_member_id", m.member_id);
		setState(o, online ? 10 : 5, online ? "订单已提交，等待付款" : "订单已提交，等待商家接单", "buyer", time);
		return o;
	}

	static final String[] STATE_DESC = {"已取消", "已下单", "待付款", "备货中", "配送中", "已完成"};
	static final String[] STATE_INFO = {"订单已取消", "等待商家接单", "待付款", "商家正在备货", "商品正在配送途中", "订单已完成，感谢您的惠顾"};

	/** Moves the order to a state (0, 5, 10, 20, 30 or 40) and logs why. */
	static void setState(JsonObject order, int state, String logMsg, String role, long time) {
		int index = state == 0 ? 0 : state == 5 ? 1 : state / 10 + 1;
		order.addProperty("order_state", String.valueOf(state));
		order.addProperty("order_state_desc", STATE_DESC[index]);
		order.addProperty("order_state_info", STATE_INFO[index]);
		if (state >= 20) order.addProperty("order_accept", "1");
		JsonObject log = new JsonObject();
		log.addProperty("store_name", str(order, "store_name"));
		log.addProperty("order_id", str(order, "order_id"));
		log.addProperty("store_id", str(order, "store_id"));
		log.addProperty("log_msg", logMsg);
		log.addProperty("log_time", String.valueOf(time));
		log.addProperty("log_role", role);
		log.addProperty("log_orderstate", String.valueOf(state));
		order.getAsJsonArray("extend_order_log").add(log);
	}

	/**
	 * A seed order {order_id, _member_id, store_id, address_id, pay_name, cart_id, add_time, order_state,
	 * [user_note]}: made like a new order at add_time (stock untouched), then taken along the usual way to
	 * order_state, one step every 10 minutes.
	 */
	static void seedOrder(ShopState state, JsonObject spec) {
		ShopState.Member m = state.memberById(str(spec, "_member_id"));
		Cart cart = parseCart(state, state.store(str(spec, "store_id")), str(spec, "cart_id"));
		boolean online = PAY_ONLINE.equals(str(spec, "pay_name"));
		long time = spec.get("add_time").getAsLong();
		JsonObject o = newOrder(state, m, cart, AddressOps.address(m, str(spec, "address_id")), online, time);
		o.addProperty("order_id", str(spec, "order_id"));
		o.addProperty("order_user_note", str(spec, "user_note"));
		o.add("_bought", new JsonArray());
		int target = spec.get("order_state").getAsInt();
		if (target == 0) {
			setState(o, 0, "买家取消订单：" + str(spec, "cancel_reason"), "buyer", time + 600);
			o.addProperty("order_state_info", "买家取消订单：" + str(spec, "cancel_reason"));
		}
		if (target >= 20) {
			setState(o, 20, online ? "订单已付款，商家正在备货" : "商家已接单，正在备货", online ? "buyer" : "seller", time + 600);
		}
		if (target >= 30) setState(o, 30, "商品已送出，配送员正在配送", "seller", time + 1200);
		if (target >= 40) receive(state, o, time + 1800);
		state.orders.add(o);
	}

	// ---- the member's orders

	/** Cancels the unpaid online orders whose 15 minutes have passed. */
	static void expireUnpaid(ShopState state) {
		long now = ShopState.now();
		for (JsonObject o : state.orders) {
			if ("10".equals(str(o, "order_state")) && now > o.get("add_time").getAsLong() + PAY_TIMEOUT) {
				cancel(state, o, "超时未支付，订单已自动取消", "system", o.get("add_time").getAsLong() + PAY_TIMEOUT);
			}
		}
	}

	/** An order view: the record without internal fields, with the server's now_timestamp. */
	static JsonObject orderView(JsonObject order) {
		JsonObject v = ShopState.publicCopy(order);
		v.addProperty("now_timestamp", String.valueOf(ShopState.now()));
		return v;
	}

	/** The member's order whose field (order_id or pay_sn) has the request's value. */
	static JsonObject memberOrder(ShopServer.Request r, ShopState.Member m, String field) {
		expireUnpaid(r.state);
		String value = r.need(field, "订单不存在");
		for (JsonObject o : r.state.orders) {
			if (value.equals(str(o, field)) && m.member_id.equals(str(o, "_member_id"))) return o;
		}
		throw new ShopServer.Fail(ERROR_FAIL, "订单不存在");
	}

	/** The member's orders, newest first. */
	static Object orderList(ShopServer.Request r) {
		ShopState.Member m = r.needMember();
		expireUnpaid(r.state);
		List<JsonObject> views = new ArrayList<JsonObject>();
		for (JsonObject o : r.state.orders) {
			if (m.member_id.equals(str(o, "_member_id"))) views.add(0, orderView(o));
		}
		// Newest first: by add_time, and the later order first at the same time.
		views.sort((a, b) -> Long.compare(b.get("add_time").getAsLong(), a.get("add_time").getAsLong()));
		return okList(r, views, "暂无订单");
	}

	static Object orderInfo(ShopServer.Request r) {
		return ok(orderView(memberOrder(r, r.needMember(), "order_id")));
	}

	/**
	 * Cancels an order: state 0 with the reason, the goods back in stock, the voucher and cashback given back,
	 * and the per-member-limited goods no longer bought (unless another live order has them).
	 */
	static void cancel(ShopState state, JsonObject order, String reason, String role, long time) {
		setState(order, 0, reason, role, time);
		order.addProperty("order_state_info", reason);
		for (JsonElement e : order.getAsJsonArray("extend_goods")) {
			JsonObject line = e.getAsJsonObject();
			int num = line.get("goods_num").getAsInt();
			JsonObject g = state.goods(str(line, "goods_id"));
			g.addProperty("goods_storage", g.get("goods_storage").getAsInt() + num);
			g.addProperty("goods_salenum", String.valueOf(Math.max(0, g.get("goods_salenum").getAsInt() - num)));
			JsonObject event = ShopState.find(state.events, "activity_info_id", str(line, "activity_info_id"));
			JsonObject item = event == null ? null : GoodsOps.eventItem(event, str(g, "goods_id"));
			if (item != null) item.addProperty("activity_stock", item.get("activity_stock").getAsInt() + num);
		}
		ShopState.Member m = state.memberById(str(order, "_member_id"));
		JsonObject voucher = ShopState.find(m.vouchers, "id", str(order, "_voucher_id"));
		if (voucher != null) {
			voucher.addProperty("_state", 1);
			voucher.addProperty("user_used", "0");
			voucher.addProperty("order_id", "");
		}
		if (order.has("_cashback")) m.cashback_amount = round(m.cashback_amount + order.get("_cashback").getAsDouble());
		for (JsonElement id : order.getAsJsonArray("_bought")) {
			boolean elsewhere = false;
			for (JsonObject o : state.orders) {
				if (o != order && !"0".equals(str(o, "order_state")) && o.getAsJsonArray("_bought").contains(id)) elsewhere = true;
			}
			if (!elsewhere) m.bought.remove(id.getAsString());
		}
	}

	/** Only an order waiting for the store (state 5) can be cancelled by the buyer. */
	static Object cancelOrder(ShopServer.Request r) {
		ShopState.Member m = r.needMember();
		JsonObject order = memberOrder(r, m, "order_id");
		if (!"5".equals(str(order, "order_state"))) throw new ShopServer.Fail(ERROR_FAIL, "该订单当前不能取消");
		String reason = r.get("extend_msg", "").trim();
		cancel(r.state, order, "买家取消订单" + (reason.isEmpty() ? "" : "：" + reason), "buyer", ShopState.now());
		r.state.addMessage(m, "您的订单" + str(order, "order_sn") + "已取消。");
		return ok(null, "订单已取消");
	}

	/** Completes an order and gives it a red packet to share: config.hongbao with the order's id as hongbao_id. */
	static void receive(ShopState state, JsonObject order, long time) {
		setState(order, 40, "买家已确认收货，订单完成", "buyer", time);
		JsonObject hongbao = state.config.getAsJsonObject("hongbao").deepCopy();
		hongbao.addProperty("hongbao_id", order.get("order_id").getAsInt());
		hongbao.addProperty("hongbao_state", 0);
		hongbao.addProperty("create_time", time);
		hongbao.addProperty("update_time", time);
		hongbao.addProperty("hongbao_record_id", str(order, "order_id"));
		order.add("hongbao", hongbao);
	}

	static Object receiveOrder(ShopServer.Request r) {
		ShopState.Member m = r.needMember();
		JsonObject order = memberOrder(r, m, "order_id");
		String state = str(order, "order_state");
		if (!"20".equals(state) && !"30".equals(state)) throw new ShopServer.Fail(ERROR_FAIL, "该订单当前不能确认收货");
		receive(r.state, order, ShopState.now());
		return ok(null, "确认收货成功");
	}

	/** Counts a share of the member's red packet on a platform; a shared packet gets hongbao_state 1. */
	static Object recordShare(ShopServer.Request r) {
		ShopState.Member m = r.needMember();
		String id = r.need("hongbao_id", "红包不存在");
		String platform = r.need("type", "分享平台不能为空");
		for (JsonObject o : r.state.orders) {
			JsonObject hongbao = o.getAsJsonObject("hongbao");
			if (hongbao != null && id.equals(str(hongbao, "hongbao_id")) && m.member_id.equals(str(o, "_member_id"))) {
				Integer count = r.state.hongbaoShares.get(id + "/" + platform);
				r.state.hongbaoShares.put(id + "/" + platform, count == null ? 1 : count + 1);
				hongbao.addProperty("hongbao_state", Math.max(1, hongbao.get("hongbao_state").getAsInt()));
				hongbao.addProperty("update_time", ShopState.now());
				return ok(null, "分享成功");
			}
		}
		throw new ShopServer.Fail(ERROR_FAIL, "红包不存在");
	}

	// ---- payment

	/** What an order awaiting payment costs and how it can be paid (config.pay_ways, and the balance). */
	static Object payInfo(ShopServer.Request r) {
		ShopState.Member m = r.needMember();
		JsonObject order = memberOrder(r, m, "order_id");
		if (!"10".equals(str(order, "order_state"))) throw new ShopServer.Fail(ERROR_FAIL, "该订单不是待付款状态，无需支付");
		JsonObject data = new JsonObject();
		data.addProperty("now_timestamp", String.valueOf(ShopState.now()));
		for (String name : new String[]{"add_time", "order_id", "order_sn", "pay_sn", "order_amount"}) data.add(name, order.get(name));
		data.addProperty("member_predeposit", money(m.available_predeposit));
		data.add("pay_type", r.state.config.getAsJsonArray("pay_ways").deepCopy());
		return ok(data);
	}

	/**
	 * Pays an order awaiting payment. With if_predeposit=1 and a balance that covers the amount, the balance is
	 * charged and the order is paid (state 20, pay_state "1"). A payment provider's way (payment_code) can't be
	 * reached from here: the answer is pay_state "0", nothing is charged and the order stays awaiting payment.
	 */
	static Object payAuth(ShopServer.Request r) {
		ShopState.Member m = r.needMember();
		JsonObject order = memberOrder(r, m, "pay_sn");
		if (!"10".equals(str(order, "order_state"))) throw new ShopServer.Fail(ERROR_FAIL, "该订单不是待付款状态，无需支付");
		double amount = price(order, "order_amount");
		String code = r.get("payment_code");
		boolean byBalance = r.getInt("if_predeposit", 0) == 1 && m.available_predeposit >= amount;
		if (!byBalance && code == null) throw new ShopServer.Fail(ERROR_FAIL, "余额不足，请选择其他支付方式");
		if (!byBalance && ShopState.find(jsonObjects(r.state.config.getAsJsonArray("pay_ways")), "type", code) == null) {
			throw new ShopServer.Fail(ERROR_FAIL, "不支持该支付方式");
		}
		if (byBalance) {
			m.available_predeposit = round(m.available_predeposit - amount);
			order.addProperty("payment_name", "余额支付");
			order.addProperty("order_pay", "余额支付");
			setState(order, 20, "使用余额支付¥" + money(amount) + "，订单已付款", "buyer", ShopState.now());
			r.state.addMessage(m, "您的订单" + str(order, "order_sn") + "已使用余额支付¥" + money(amount) + "。");
		}
		JsonObject payInfo = new JsonObject();
		payInfo.addProperty("pay_id", str(order, "order_id"));
		payInfo.addProperty("pay_amount", money(amount));
		payInfo.addProperty("subject", "订单" + str(order, "order_sn"));
		payInfo.addProperty("order_type", "real_order");
		payInfo.addProperty("pay_sn", str(order, "pay_sn"));
		payInfo.addProperty("buyer_id", m.member_id);
		payInfo.addProperty("api_pay_state", byBalance ? "1" : "0");
		JsonObject data = new JsonObject();
		data.addProperty("pay_state", byBalance ? "1" : "0");
		data.addProperty("payment_code", byBalance ? "predeposit" : code);
		data.addProperty("open_type", "");
		data.addProperty("open_link", "");
		data.add("order_pay_info", payInfo);
		return ok(data, byBalance ? "支付成功" : "支付未完成");
	}

	static List<JsonObject> jsonObjects(JsonArray array) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : array) list.add(e.getAsJsonObject());
		return list;
	}
}
