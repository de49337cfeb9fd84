/*
 * Response wrapper carrying one goods record rather than a list; toString reuses the
 * JsonGoodsModel label and prints data via GoodsModel.toString.
 */
package com.obtetor.shop.goods.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;

/**
 * 商品实体类
 *
 */
public class JsonGoodsModelDetail  extends ResultModel implements Serializable{

    private static final long serialVersionUID = 1L;
    
    public GoodsModel data;


	@Override
	public String toString() {
		return "JsonGoodsModel [data=" + data + "]";
	}
    

}
