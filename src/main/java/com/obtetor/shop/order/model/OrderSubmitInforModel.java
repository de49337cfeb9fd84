/*
 * Data shown when submitting an order. The goods and freight totals are strings, the promotion
 * total and pay_type are ints, and the final total is a float; address, rule list and voucher list
 * sit alongside them. toString omits pay_type and booking_delivery_start_time.
 */
package com.obtetor.shop.order.model;

import com.obtetor.shop.address.model.AddressModel;
import com.obtetor.shop.discount.model.VoucherModel;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderSubmitInforModel implements Serializable {
	/**
	 * 订单提交,友情提示等...
	 */
	private static final long serialVersionUID = 1L;
	public String pay_name;
	public String store_goods_total;
	public String store_freight_total;
	public int store_promotion_total;
	public ArrayList<MansongModel> store_mansong_rule_list;
	/**
	 * A float holds amounts only approximately, so 0.1 is kept as the nearest binary value; round
	 * when formatting.
	 */
	public float store_final_order_total;
	public AddressModel address_info;
	public int pay_type;
	public String cashback_amount;
	public ArrayList<VoucherModel> voucher_list;
	public String booking_delivery_start_time;
	@Override
	public String toString() {
		return "OrderSubmitInforModel [pay_name=" + pay_name
				+ ", store_goods_total=" + store_goods_total
				+ ", store_final_order_total=" + store_final_order_total
				+ ", store_freight_total=" + store_freight_total
				+ ", store_promotion_total=" + store_promotion_total
				+ ", store_mansong_rule_list="
				+ store_mansong_rule_list + ", address_info="
				+ address_info + ", cashback_amount=" + cashback_amount
				+ ", voucher_list=" + voucher_list + "]";
	}

}
