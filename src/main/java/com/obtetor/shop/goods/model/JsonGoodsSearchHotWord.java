/*
 * Response wrapper for hot search words; the constructor sets data to an empty list so readers can
 * iterate it without a null check.
 */
package com.obtetor.shop.goods.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品搜索热词
 *
 */
public class JsonGoodsSearchHotWord extends ResultModel implements Serializable {
    
    public JsonGoodsSearchHotWord() {
        super();
        data = new ArrayList<String>();
    }

    public ArrayList<String> data;
}
