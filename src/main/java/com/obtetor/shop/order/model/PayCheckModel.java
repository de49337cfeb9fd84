/*
 * Result of a payment check: pay_state, payment_code, open_type and open_link as strings, plus a
 * PayInfoModel and a WXPayInfo. toString leaves out pay_info.
 */
package com.obtetor.shop.order.model;

import java.io.Serializable;

public class PayCheckModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public String pay_state;
	public String payment_code;
	public String open_type;
	public String open_link;
	public PayInfoModel order_pay_info;
	public WXPayInfo pay_info;// 微信支付信息
	@Override
	public String toString() {
		return "PayCheckModel [pay_state=" + pay_state + ", payment_code="
				+ payment_code + ", open_type=" + open_type + ", open_link="
				+ open_link + ", order_pay_info=" + order_pay_info + "]";
	}

}
