/*
 * Serializable hongbao record with an int id and state, long create and update times, and string
 * text and links. toString prints every field except hongbao_record_id, so two records that differ
 * only there print the same.
 */
package com.obtetor.shop.order.model;

import java.io.Serializable;

public class RedBagModel implements Serializable{
	private static final long serialVersionUID = 1L;
	/** 红包id */
	public int hongbao_id;
	/** 红包名称 */
	public String hongbao_name;
	/** 红包标题 */
	public String hongbao_title;
	/** 红包描述 */
	public String hongbao_description;
	/** 红包图片 */
	public String hongbao_img;
	/** 红包分享状态：[0:红包未发出，1:已经分享,2:被抢完了] */
	public int hongbao_state;
	/** 红包地址 */
	public String hongbao_url;
	/** 创建时间 */
	public long create_time;
	/** 修改时间 */
	public long update_time;
	//用户领取红包id
	public String hongbao_record_id;
	@Override
	public String toString() {
		return "RedBagModel [hongbao_id=" + hongbao_id + ", hongbao_name="
				+ hongbao_name + ", hongbao_title=" + hongbao_title
				+ ", hongbao_description=" + hongbao_description
				+ ", hongbao_img=" + hongbao_img + ", hongbao_state="
				+ hongbao_state + ", hongbao_url=" + hongbao_url
				+ ", create_time=" + create_time + ", update_time="
				+ update_time + "]";
	}
	
	
}
