/*
 * Response envelope for one article's detail: ResultModel supplies the shared result fields, and
 * data holds a NewsDescModel.
 */
package com.obtetor.shop.news.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;

public class JsonNewsDescModel extends ResultModel implements Serializable{
	public NewsDescModel data;
	@Override
	public String toString() {
		return "JsonNewsDescModel{" +
				"data=" + data +
				'}';
	}
}
