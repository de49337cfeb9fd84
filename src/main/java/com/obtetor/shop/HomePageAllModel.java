/*
 * Serializable container for home page content: lists of events, goods categories and goods, each
 * null until it is assigned.
 */
package com.obtetor.shop;

import com.obtetor.shop.active.model.EventModel;
import com.obtetor.shop.goods.model.GoodsCateModel;
import com.obtetor.shop.goods.model.GoodsModel;

import java.io.Serializable;
import java.util.ArrayList;

public class HomePageAllModel implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 活动*/
	public ArrayList<EventModel> activity_list;
	/** 商品分类*/
	public ArrayList<GoodsCateModel> goods_class;
	/** 商品列表*/
	public ArrayList<GoodsModel> linjia_goods_list;
	


}
