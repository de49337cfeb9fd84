/*
 * Reply wrapper for the comment list: data holds the comments that CommentActivity rebinds,
 * alongside paging fields and ResultModel fields such as err_msg.
 */
package com.obtetor.shop.newscomment.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 返回Comment_list的实现
 * 
 */
public class JsonCommentModel extends ResultModel implements Serializable {
	public ArrayList<CommentModel> data;
	public boolean hasmore;
	public int page_total;
}
