/*
 * Response wrapper adding one OrderSubmitInforModel as data on top of the ResultModel fields.
 */
package com.obtetor.shop.order.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;

public class JsonMansongListModel  extends ResultModel implements Serializable{
	/**
	 * 满送列表
	 */
	private static final long serialVersionUID = 1L;
	public OrderSubmitInforModel data;

}
