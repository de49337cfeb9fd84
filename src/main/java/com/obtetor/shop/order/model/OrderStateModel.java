/*
 * One order log entry stored as strings: the message, time, role and order state it records, plus
 * its order and store. toString prints order_id first and the store fields last.
 */
package com.obtetor.shop.order.model;

import java.io.Serializable;

public class OrderStateModel implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String store_name;
	public String order_id;
	public String store_id;
	public String log_msg;
	public String log_time;
	public String log_role;
	public String log_orderstate;

	@Override
	public String toString() {
		return "OrderStateModel [order_id=" + order_id + ", log_msg=" + log_msg
				+ ", log_time=" + log_time + ", log_role=" + log_role
				+ ", log_orderstate=" + log_orderstate + ", store_id="
				+ store_id + ", store_name=" + store_name + "]";
	}
}
