/*
 * Serializable pair of plain strings, info and action, without a ResultModel base.
 */
package com.obtetor.shop.order.model;

import java.io.Serializable;

public class JsonMessageModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String info;
	public String action;

}
