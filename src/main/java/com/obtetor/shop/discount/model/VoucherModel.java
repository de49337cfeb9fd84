/*
 * Holds one voucher with every field kept as a string. It is Serializable so the activity can put
 * it into the result Bundle under "discount". The activity parses user_limit as a double and
 * compares it with the cart total, while the adapter shows price, store and dates as text.
 */
package com.obtetor.shop.discount.model;

import java.io.Serializable;

public class VoucherModel implements Serializable
{

  private static final long serialVersionUID = 1L;
  public String id;
  /** 礼品名称 */
  public String name;
  /** 礼品描述 */
  public String intro;
  /** 自定义图片 */
  public String customimg;
  /** 面额 */
  public String price;
  /** 优惠券开始时间 */
  public String start_time ;
  /** 优惠券结束时间 */
  public String end_time;
  /** 用户已使用该优惠券的量 */
  public String user_used;
  /** 用户领取该优惠券的量 */
  public String user_receive;
  /** 用户单笔消费限制 */
  public String user_limit;
  /** 使用规则 */
  public String use_rule;
  /** 适用门店 */
  public String store_id;
  /** 使用门店名称  */
  public String store_name;
  /** 使用门店电话  */
  public String store_tel;
  /** 编号 */
  public String order_id;
  /** 类型 */
  public String type;
  /** 优惠券编号 */
  public String voucher;
/**
 * Lists every field except voucher.
 */
@Override
public String toString() {
	return "VoucherModel [id=" + id + ", name=" + name + ", intro=" + intro
			+ ", customimg=" + customimg + ", price=" + price
			+ ", start_time=" + start_time + ", end_time=" + end_time
			+ ", user_used=" + user_used + ", user_receive=" + user_receive
			+ ", user_limit=" + user_limit + ", use_rule=" + use_rule
			+ ", store_id=" + store_id + ", store_name=" + store_name
			+ ", store_tel=" + store_tel + ", order_id=" + order_id + ", type="
			+ type + "]";
}
}
