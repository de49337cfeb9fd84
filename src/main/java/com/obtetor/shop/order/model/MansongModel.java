/*
 * Serializable record of one rule, with prices, discount, times and ids all held as strings.
 * toString joins each label straight to its value with no separator, so a rule_id of 5 prints as
 * "rule_id5" and a null field prints as "null".
 */
package com.obtetor.shop.order.model;

import java.io.Serializable;

public class MansongModel implements Serializable {
	/**
	 * 满送规则信息
	 */
	private static final long serialVersionUID = 1L;
	public String desc;
	public String end_time;
	public String mansong_name;
	public String start_time;
	public String goods_id;
	public String mansong_goods_name;
	public String discount;
	public String price;
	public String mansong_id;
	public String rule_id;

	@Override
	public String toString() {
		return "MansongModel[rule_id" + rule_id + ",mansong_id" + mansong_id
				+ ",price" + price + ",discount" + discount
				+ ",mansong_goods_name" + mansong_goods_name + ",goods_id"
				+ goods_id + ",mansong_name" + mansong_name + ",start_time"
				+ start_time + ",end_time" + end_time + ",desc" + desc + "]";

	}
}
