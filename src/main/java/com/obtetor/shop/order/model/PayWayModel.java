/*
 * One payment option; PayWayListAdapter shows its name and passes image to the async image loader.
 */
package com.obtetor.shop.order.model;

import java.io.Serializable;

public class PayWayModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String type;
	public String name;
	public String image;
}
