/*
 * Response wrapper whose data is a list of OrderStateModel log entries on top of ResultModel.
 */
package com.obtetor.shop.order.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonLogModel extends ResultModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public ArrayList<OrderStateModel> data;
}
