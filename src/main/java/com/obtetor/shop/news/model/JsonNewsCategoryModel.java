/*
 * Response envelope for the news category list: ResultModel supplies the shared result fields, and
 * data holds the category payload.
 */
package com.obtetor.shop.news.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;

public class JsonNewsCategoryModel extends ResultModel implements
		Serializable {
	public JsonNewsKeyModel data;
	@Override
	public String toString() {
		return "JsonNewsCategoryModel{" +
				"data=" + data +
				'}';
	}

}
