/*
 * Response wrapper whose data is a list of OrderModel entries, each a full order record.
 */
package com.obtetor.shop.order.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonOrderListModel extends ResultModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public ArrayList<OrderModel> data;

}
