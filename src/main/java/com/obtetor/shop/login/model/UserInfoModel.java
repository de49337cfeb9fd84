/*
 * Describes one member as listed in JsonUserListModel: id, shop name, member_turename, avatar,
 * email, authkey, phone and points, all kept as strings so even points arrive as text.
 */
package com.obtetor.shop.login.model;

import java.io.Serializable;

public class UserInfoModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 店铺编号（会员编号）
	 */
	public String member_id;

	/**
	 * 店铺名称（会员名称）
	 */
	public String member_name;

	/**
	 * 真实姓名
	 */
	public String member_turename;

	/**
	 * 头像
	 */
	public String member_avatar;

	/**
	 * 邮箱
	 */
	public String member_email;

	public String authkey;
	
	/**
	 * 手机号码
	 */
	public String member_phone;
	
	/**
	 * 积分
	 */
	public String member_points;

	/**
	 * authkey is declared before member_phone but printed last, so it trails the output.
	 */
	@Override
	public String toString() {
		return "UserInfoModel [member_id=" + member_id + ", member_name="
				+ member_name + ", member_turename=" + member_turename
				+ ", member_avatar=" + member_avatar + ", member_email="
				+ member_email + ", member_phone=" + member_phone
				+ ", member_points=" + member_points + ", authkey=" + authkey
				+ "]";
	}
}
