/*
 * Response wrapper adding one PayModel as data to ResultModel.
 */
package com.obtetor.shop.order.model;

import com.obtetor.common.result.ResultModel;

public class JsonPayModel extends ResultModel {
	private static final long serialVersionUID = 1L;
	public PayModel data;
}
