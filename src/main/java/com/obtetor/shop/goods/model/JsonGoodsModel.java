/*
 * Response wrapper adding a list of goods to ResultModel; data stays null until assigned, and
 * toString then prints null.
 */
package com.obtetor.shop.goods.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品实体类
 *
 */
public class JsonGoodsModel extends ResultModel implements Serializable{

    public ArrayList<GoodsModel> data;

	@Override
	public String toString() {
		return "JsonGoodsModel [data=" + data + "]";
	}

}
