/*
 * Plain serializable holder for one category record, every field kept as a public String, with a
 * toString that joins the fields into one line for logging.
 */
package com.obtetor.shop.goods.model;

import java.io.Serializable;

/**
 * 商品分类model
 * 
 */
public class GoodsCateModel implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    public String stc_id;// 分类id
    public String stc_name;// 分类名
    public String stc_parent_id;// 父级分类id
    public String store_id;// 店铺id
    public String stc_sort;// 排序
    public String stc_version;// 分类版本号
    public String stc_goods_version;// 前端展示的分类版本号
    public String stc_comment;// 说明
    public String stc_pic;
    public String goods_class_version;// 全平台分类版本号
    
    
    @Override
    public String toString() {
        // Lists the fields by hand under the label JsonGoodsCateModel and leaves out stc_pic, so a
        // new field shows up only once it is added here; Strings never set print as null.
        return "JsonGoodsCateModel [stc_id=" + stc_id + ", stc_name=" + stc_name + ", stc_parent_id="
                + stc_parent_id + ", store_id=" + store_id + ", stc_sort=" + stc_sort + ", stc_version="
                + stc_version + ", stc_goods_version=" + stc_goods_version + ", goods_class_version="
                + goods_class_version + ", stc_comment=" + stc_comment + "]";
    }
    
    
    
}
