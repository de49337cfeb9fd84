/*
 * Holds one article's server data as strings: id, category, external link, show flag, sort order,
 * title, body and update time. toString prints every field for logging.
 */
package com.obtetor.shop.login.model;

import java.io.Serializable;

public class ArticleModel implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
     * 文章编码
     */
	public String article_id;
	
	/**
     * 所属分类
     */
	public String ac_id;

	/**
     * 外部链接地址
     */
	public String article_url;
	
	/**
     * 是否显示
     */
	public String article_show;
	
	/**
     * 排序
     */
	public String article_sort;
	
	/**
     * 文章标题
     */
	public String article_title;

	/**
     * 文章内容
     */
	public String article_content;

	/**
     * 文章更新时间
     */
	public String article_time;

	/**
	 * article_content is printed in full, so this string grows with the article body.
	 */
	@Override
	public String toString() {
		return "ArticleModel [article_id=" + article_id + ", ac_id=" + ac_id
				+ ", article_url=" + article_url + ", article_show="
				+ article_show + ", article_sort=" + article_sort
				+ ", article_title=" + article_title + ", article_content="
				+ article_content + ", article_time=" + article_time + "]";
	}	
}
