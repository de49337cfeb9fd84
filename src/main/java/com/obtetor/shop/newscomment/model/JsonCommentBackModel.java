/*
 * Reply wrapper for saving a comment: a single CommentModel plus paging fields, on top of
 * ResultModel fields such as err_msg.
 */
package com.obtetor.shop.newscomment.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;

/**
 * 返回Comment_list的实现
 *
 */
public class JsonCommentBackModel extends ResultModel implements Serializable{
	public CommentModel data;
	public boolean hasmore;
	public int page_total;
}
