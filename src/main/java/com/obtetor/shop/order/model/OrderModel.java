/*
 * Serializable record of one order: ids, store, times, state, amounts and receiver details are all
 * strings, plus nested store, goods list, order log and hongbao objects. Amounts such as order_pay
 * and order_amount must be parsed from text before any arithmetic. toString joins every field; a
 * null field prints as "null" and each nested object prints through its own toString.
 */
package com.obtetor.shop.order.model;

import com.obtetor.shop.goods.model.GoodsModel;
import com.obtetor.shop.store.model.StoreModel;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String order_id;
	public String order_sn;
	public String pay_sn;
	public String store_id;
	public String store_name;
	public String store_linjia_name;
	public String now_timestamp;
	public String add_time;
	public String order_accept;
	public String order_state;
	public String order_state_desc;
	public String order_state_info;
	public String payment_name;
	public String order_pay;// 支付金额
	public String order_amount;// 订单金额
	public String goods_amount;// 商品金额
	public String shipping_fee; // 运费
	public String reciver_name;
	public String reciver_address;
	public String reciver_phone;
	public String order_user_note; // 用户订单留言
	public String promotion_info; // 促销描述
	public String voucher_info; // 订单优惠券描述
	public String voucher_code; // 优惠券码 有优惠券才传递，否则不传
	public String delivery_time; // 要求送货时间描述
	public String delivery_type; // 送达方式,是否到门...
	public StoreModel extend_store;// 店铺信息
	public ArrayList<GoodsModel> extend_goods;// 商品信息
	/**
	 * Same entry type as the data list in JsonLogModel, so each entry prints through
	 * OrderStateModel's toString.
	 */
	public ArrayList<OrderStateModel> extend_order_log;// 订单状态信息
	/**
	 * RedBagModel's toString leaves out hongbao_record_id, so that field does not show up here
	 * either.
	 */
	public RedBagModel hongbao;// 红包

	@Override
	public String toString() {
		// List fields print through ArrayList's toString, so two goods appear as "[a, b]", where a
		// and b are each GoodsModel's own toString.
		return "OrderModel [order_id=" + order_id + ", order_sn=" + order_sn
				+ ", pay_sn=" + pay_sn + ", store_id=" + store_id
				+ ", store_name=" + store_name + ", store_linjia_name="
				+ store_linjia_name + ", now_timestamp=" + now_timestamp
				+ ", add_time=" + add_time + ", order_accept=" + order_accept
				+ ", order_state=" + order_state + ", order_state_desc="
				+ order_state_desc + ", order_state_info=" + order_state_info
				+ ", payment_name=" + payment_name + ", order_pay="
				+ order_pay + ", order_amount=" + order_amount
				+ ", goods_amount=" + goods_amount + ", shipping_fee="
				+ shipping_fee + ", reciver_name=" + reciver_name
				+ ", reciver_address=" + reciver_address + ", reciver_phone="
				+ reciver_phone + ", order_user_note=" + order_user_note
				+ ", promotion_info=" + promotion_info + ", voucher_info="
				+ voucher_info + ", voucher_code=" + voucher_code
				+ ", delivery_time=" + delivery_time + ", delivery_type="
				+ delivery_type + ", extend_store=" + extend_store
				+ ", extend_goods=" + extend_goods + ", extend_order_log="
				+ extend_order_log + ", hongbao=" + hongbao + "]";
	}

}
