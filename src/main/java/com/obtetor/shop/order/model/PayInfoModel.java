/*
 * Serializable payment record whose seven fields, including pay_amount and api_pay_state, are all
 * strings, with no toString.
 */
package com.obtetor.shop.order.model;

import java.io.Serializable;

public class PayInfoModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public String pay_id;
	public String pay_amount;
	public String subject;
	public String order_type;
	public String pay_sn;
	public String buyer_id;
	public String api_pay_state;
}
