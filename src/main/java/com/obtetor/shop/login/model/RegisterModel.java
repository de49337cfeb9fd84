/*
 * Collects the fields of a seller registration as strings: shop code, password, owner name, phone,
 * shop name, ID number, logo, area id and detail, WeChat id and invite code.
 */
package com.obtetor.shop.login.model;

import java.io.Serializable;

public class RegisterModel implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
     * 店铺编号
     */
	public String seller_code;

	/**
     * 密码
     */
	public String password;
	
	/**
     * 姓名
     */
	public String seller_name;

	/**
     * 电话
     */
	public String seller_phone;
	
	/**
     * 店铺名
     */
	public String store_name;
	
	/**
     * 身份证号
     */
	public String identification;
	
	/**
     * 店铺Logo图片
     */
	public String store_logo;
	
	/**
     * 地址ID
     */
	public String area_id;
	
	/**
     * 详细地址
     */
	public String area_detail;
	
	/**
     * 微信号
     */
	public String store_wechat;
	
	/**
     * 邀请码
     */
	public String s_cid;

	/**
	 * Fields print in a different order from their declaration, starting with seller_phone and
	 * then seller_code, so log lines follow that order rather than the field order.
	 */
	@Override
	public String toString() {
		return "RegisterModel [seller_phone=" + seller_phone + ", seller_code="
				+ seller_code + ", password=" + password + ", identification="
				+ identification + ", seller_name=" + seller_name
				+ ", store_name=" + store_name + ", store_logo=" + store_logo
				+ ", area_id=" + area_id + ", area_detail=" + area_detail
				+ ", store_wechat=" + store_wechat + ", s_cid=" + s_cid + "]";
	}
}
