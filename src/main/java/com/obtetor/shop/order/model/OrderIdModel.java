/*
 * Serializable holder of one order_id string, with no declared serialVersionUID.
 */
package com.obtetor.shop.order.model;

import java.io.Serializable;

public class OrderIdModel implements Serializable {
	public String order_id;
}
