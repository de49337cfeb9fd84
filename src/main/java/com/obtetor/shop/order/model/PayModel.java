/*
 * Payment data for one order: ids, times, amount and member_predeposit as strings, plus a list of
 * PayWayModel options of the kind PayWayListAdapter shows.
 */
package com.obtetor.shop.order.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PayModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String now_timestamp;
	public String add_time;
	public String order_id;
	public String order_sn;
	public String pay_sn;
	public String order_amount;
	public String member_predeposit;
	public ArrayList<PayWayModel> pay_type;
}
