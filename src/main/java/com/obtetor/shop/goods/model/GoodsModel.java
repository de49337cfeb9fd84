/*
 * Serializable holder for one goods record as a flat set of public fields, with no logic beyond a
 * hand-written toString. Values travel mostly as Strings, even those the inline comments mark as
 * int, so callers parse them before doing arithmetic; only goods_storage, if_buy and add_num are
 * real ints. A new instance has null Strings and zero ints until something fills the fields.
 */
package com.obtetor.shop.goods.model;

import java.io.Serializable;

/**
 * 商品model
 * 
 */
public class GoodsModel implements Serializable {
    
    
    /**
     * Fixed at 1 so serialized instances stay readable after changes that Java serialization
     * tolerates, such as adding a field; changing it makes older serialized forms fail to load.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Held as text although the comment says int, so compare these ids as Strings or parse them
     * first.
     */
    public String goods_commonid;// 公共商品ID,"int"
    public String store_id; //,店铺ID,"int"
    public String gc_id; //类目ID,"int"
    public String goods_id; //商品ID,"int"
    /**
     * One of the three primitive fields: it reads as 0, not null, when never set, so 0 alone
     * cannot be told apart from a missing value.
     */
    public int goods_storage; //库存,"int"
    public String goods_name; //商品名,"string"
    public String goods_jingle; //商品简介,"string
    /**
     * goods_price and goods_marketprice are text as well, so any price math must parse them and
     * decide what to do with null or non-numeric values.
     */
    public String goods_price; //价格,"string"
    public String goods_marketprice; //原价,"string"
    public String goods_collect; // 商品收藏量
    public String goods_image; // 商品图片
    public String goods_spec; // 商品规格序列化
    public String goods_state; // 0,"商品状态 0下架，1正常，10违规（禁售）","string"
    public String goods_verify; //商品审核 1通过，0未通过，10审核中","string"
    public String brand_id; // 品牌,
    public String color_id;
    public String goods_image_url; // 缩略图
    public String goods_image_url_big;
    /**
     * An unset value is the int default 0, which by the code's own comment means the item cannot
     * be bought.
     */
    public int if_buy; //" 1可买0不可买
    public String if_buy_info; // 商品是否可购买的提示
    public String cate_id;
    public String goods_barcode;
    public String transport_id;
    public String goods_use_object;
    public String choose_start_time;
    public String choose_end_time;
    public String delivery_start_time;
    public String delivery_end_time;
    public String areaid_1;
    public String areaid_2;
    public String is_booking;
    public String goods_note; // 备注
    public String goods_num; // 数量
    public String is_buy; // 是否可购买
    /**
     * Also a primitive int, defaulting to 0 when never set.
     */
    public int add_num;
    public String goods_addtime;
    public String goods_edittime;
    public String goods_click;
    public String goods_salenum;
    public String goods_limit_buy;
    public String booking_deliver_start_time;
    public String booking_deliver_end_time;
    public String goods_booking_type;
    public String goods_booking_type_info;
    public String goods_booking_info;
    public String goods_open_booking;
    public String goods_stcname;
    public String goods_sort;
    public String goods_limit_num;
    public String store_name;
    public String goods_serial;
    public String goods_freight;
    public String goods_vat;
    public String goods_commend;
    public String goods_body;
    public String goods_unit;
    public String evaluation_count;
    public String evaluation_good_star;
    public String booking_deliver_remark;
    public String goods_image_240;
    public String goods_image_320;
    public String goods_image_hd;
    
    /**
     * These activity fields stay null when a record carries none of them, and all are text,
     * including price and stock.
     */
    public String activity_goods_id;
    public String activity_info_id;
    public String activity_price;
    public String activity_stock;
    public String activity_goods_state;
    public String activity_limit_type;
    public String activity_limit_num;
    
    @Override
    public String toString() {
        // Joins the fields by plain concatenation in its own order, not declaration order; every
        // field except goods_body appears, so a new field shows up only once it is added here.
        // Strings never set print as null and the three ints print as 0.
        return "GoodsModel [cate_id=" + cate_id + ", goods_id=" + goods_id + ", store_id=" + store_id
                + ", goods_name=" + goods_name + ", goods_price=" + goods_price + ", goods_marketprice="
                + goods_marketprice + ", goods_unit=" + goods_unit + ", goods_storage=" + goods_storage
                + ", goods_salenum=" + goods_salenum + ", evaluation_count=" + evaluation_count
                + ", evaluation_good_star=" + evaluation_good_star + ", goods_note=" + goods_note
                + ", goods_num=" + goods_num + ", goods_image=" + goods_image + ", goods_image_url="
                + goods_image_url + ", goods_image_url_big=" + goods_image_url_big + ", goods_limit_buy="
                + goods_limit_buy + ", goods_limit_num=" + goods_limit_num + ", goods_booking_type="
                + goods_booking_type + ", goods_open_booking=" + goods_open_booking
                + ", goods_booking_type_info=" + goods_booking_type_info + ", goods_booking_info="
                + goods_booking_info + ", is_buy=" + is_buy + ", if_buy=" + if_buy + ", if_buy_info="
                + if_buy_info + ", add_num=" + add_num + ", goods_commonid=" + goods_commonid
                + ", goods_jingle=" + goods_jingle + ", store_name=" + store_name + ", gc_id=" + gc_id
                + ", brand_id=" + brand_id + ", goods_serial=" + goods_serial + ", goods_click="
                + goods_click + ", goods_collect=" + goods_collect + ", goods_spec=" + goods_spec
                + ", goods_state=" + goods_state + ", goods_verify=" + goods_verify + ", goods_addtime="
                + goods_addtime + ", goods_edittime=" + goods_edittime + ", areaid_1=" + areaid_1
                + ", areaid_2=" + areaid_2 + ", color_id=" + color_id + ", transport_id=" + transport_id
                + ", goods_freight=" + goods_freight + ", goods_vat=" + goods_vat + ", goods_commend="
                + goods_commend + ", goods_stcname=" + goods_stcname + ", goods_sort=" + goods_sort
                + ", goods_barcode=" + goods_barcode + ", choose_start_time=" + choose_start_time
                + ", choose_end_time=" + choose_end_time + ", delivery_start_time=" + delivery_start_time
                + ", delivery_end_time=" + delivery_end_time + ", goods_use_object=" + goods_use_object
                + ", activity_goods_id=" + activity_goods_id + ", activity_info_id=" + activity_info_id
                + ", activity_price=" + activity_price + ", activity_stock=" + activity_stock
                + ", activity_goods_state=" + activity_goods_state + ", activity_limit_type="
                + activity_limit_type + ", activity_limit_num=" + activity_limit_num + ", is_booking="
                + is_booking + ", booking_deliver_start_time=" + booking_deliver_start_time
                + ", booking_deliver_end_time=" + booking_deliver_end_time + ", booking_deliver_remark="
                + booking_deliver_remark + ", goods_image_240=" + goods_image_240 + ", goods_image_320="
                + goods_image_320 + ", goods_image_hd=" + goods_image_hd + "]";
    }
    
    
    
    
}
