/*
 * Response wrapper adding a category list and two string fields to ResultModel; its toString shows
 * only data, not the other two.
 */
package com.obtetor.shop.goods.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品分类实体类
 * 
 */
public class JsonGoodsCateModel  extends ResultModel implements Serializable{

	public ArrayList<GoodsCateModel> data;
	public String store_goods_limit;
	public String goods_class_version;
	
	@Override
	public String toString() {
		return "JsonGoodsCateModel [data=" + data + "]";
	}

	
}
