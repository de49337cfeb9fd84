/*
 * Payload of the category response, wrapping the list of NewsCategoryModel entries that
 * JsonNewsCategoryModel carries in its data field.
 */
package com.obtetor.shop.news.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 资讯类别列表
 */
public class JsonNewsKeyModel implements Serializable {
	public ArrayList<NewsCategoryModel> category_list;

	@Override
	public String toString() {
		return "JsonNewsKeyModel{" +
				"category_list=" + category_list +
				'}';
	}
}
