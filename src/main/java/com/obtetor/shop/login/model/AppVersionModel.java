/*
 * Holds the app version data from a server result: latest version, download link, hot keywords and
 * the nearby-distance setting. toString prints all four fields on one line for logging.
 */
package com.obtetor.shop.login.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AppVersionModel implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
     * 获取app最新版本
     */
	public String app_version;
	
	/**
     * 获取新版本的下载地址
     */
	public String app_downlink;
	
	/**
     * 获取关键词的信息
     */
	public ArrayList<String> hot_keyword;
	
	/**
     * 获取附近的范围设置
     */
	public int near_distance_setting;

	@Override
	public String toString() {
		return "ArticleModel [app_version=" + app_version + ", app_downlink="
				+ app_downlink + ", hot_keyword=" + hot_keyword
				+ ", near_distance_setting=" + near_distance_setting + "]";
	}
}
