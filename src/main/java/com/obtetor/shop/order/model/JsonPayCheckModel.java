/*
 * Response wrapper adding a PayCheckModel as data to ResultModel.
 */
package com.obtetor.shop.order.model;

import com.obtetor.common.result.ResultModel;

public class JsonPayCheckModel extends ResultModel{
	private static final long serialVersionUID = 1L;
	public PayCheckModel data;
}
