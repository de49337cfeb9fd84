/*
 * Holds one article's full detail as string fields and is the data payload of JsonNewsDescModel.
 * Unlike NewsItemModel, it carries article_content instead of article_abstract, and toString lists
 * every field for logging.
 */
package com.obtetor.shop.news.model;

import java.io.Serializable;

/**
 * 资讯的详情
 */
public class NewsDescModel implements Serializable {
	public String article_id;
	public String article_title;
	public String article_author;
	public String article_image;
	public String article_publish_time;
	public String article_origin;
	public String article_origin_address;
	public String article_content;
	public String article_big_image;

	/**
	 * No-argument constructor; the fields stay null until they are assigned directly.
	 */
	public NewsDescModel() {

	}

	@Override
	public String toString() {
		return "NewsDescModel{" +
				"article_id='" + article_id + '\'' +
				", article_title='" + article_title + '\'' +
				", article_author='" + article_author + '\'' +
				", article_image='" + article_image + '\'' +
				", article_publish_time='" + article_publish_time + '\'' +
				", article_origin='" + article_origin + '\'' +
				", article_origin_address='" + article_origin_address + '\'' +
				", article_content='" + article_content + '\'' +
				", article_big_image='" + article_big_image + '\'' +
				'}';
	}
}
