/*
 * Response wrapper whose data holds only an order id, through OrderIdModel.
 */
package com.obtetor.shop.order.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;

public class JsonOrderIdModel extends ResultModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public OrderIdModel data;
}
