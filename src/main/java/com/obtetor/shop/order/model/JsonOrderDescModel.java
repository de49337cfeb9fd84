/*
 * Response wrapper that carries a single OrderModel as data alongside ResultModel's fields.
 */
package com.obtetor.shop.order.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;

public class JsonOrderDescModel extends ResultModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public OrderModel data;
}
