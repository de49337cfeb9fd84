/*
 * Holds one news category as plain string fields. Instances sort by class_id through compareTo,
 * while isInList matches by class_name, so ordering and lookup use different keys.
 */
package com.obtetor.shop.news.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 资讯的种类
 */
public class NewsCategoryModel implements Serializable, Comparable<NewsCategoryModel> {
	public String class_id;
	public String admin_id;
	public String class_name;
	public String class_patent_id;
	public String class_sort;
	public String class_image;
	public String class_commend;
	public String is_default;

	@Override
	public String toString() {
		return "NewsCategoryModel{" +
				"class_id='" + class_id + '\'' +
				", admin_id='" + admin_id + '\'' +
				", class_name='" + class_name + '\'' +
				", class_patent_id='" + class_patent_id + '\'' +
				", class_sort='" + class_sort + '\'' +
				", class_iamge='" + class_image + '\'' +
				", class_commend='" + class_commend + '\'' +
				", is_default='" + is_default + '\'' +
				'}';
	}

	@Override
	public int compareTo(NewsCategoryModel another) {
		// Compares class_id as strings, so "10" sorts before "9"; both ids must be non-null.
		return this.class_id.compareTo(another.class_id);
	}

	/**
	 * Scans the list in order and returns the first entry whose class_name equals this one's, or
	 * null if none does; the list and every visited class_name must be non-null.
	 */
	public NewsCategoryModel isInList(ArrayList<NewsCategoryModel> _list) {
		Iterator<NewsCategoryModel> iterator = _list.iterator();
		while (iterator.hasNext()) {
			NewsCategoryModel r = iterator.next();
			if (r.class_name.equals(this.class_name)) {
				return r;
			}
		}

		return null;
	}
}
