/*
 * Holds one comment as received from the server, with public fields that the response mapper and
 * the adapter read directly. It is Serializable so that a list of these can travel in a Bundle to
 * CommentActivity.
 */
package com.obtetor.shop.newscomment.model;

import java.io.Serializable;

/**
 * Comment_list的实现接口，获得对象的引用
 *
 */
public class CommentModel implements Serializable{
	public String comment_message;
	public String comment_type;
	public String comment_object_id;
	public String comment_member_id;
	/**
	 * Epoch seconds as text; CommentAdapter parses it with Long.valueOf.
	 */
	public String comment_time;
	public String comment_quote;
	public String comment_up;
	public String member_name;
	public String member_avatar;
	public String agent_appid;
	public int comment_id;
	/**
	 * Joins the fields into one debug string; the labels are written by hand and do not all match
	 * the field names, e.g. agent_appid appears as comment_agent_id.
	 */
	@Override
	public String toString() {
		return "CommentModel{" +
				"comment_id='" + comment_id + '\'' +
				",comment_agent_id='" + agent_appid + '\'' +
				",comment_type='" + comment_type + '\'' +
				",comment_comment_object_id='" + comment_object_id + '\'' +
				",comment_message='" + comment_message + '\'' +
				",comment_member_id" + '\'' + comment_member_id + '\'' + 
				",comment_time" + '\'' + comment_time + '\'' + 
				",comment_quote" + comment_quote + '\'' + 
				",comment_up" + comment_up + '\'' + 
				",member_up" + member_name + '\'' + 
				",member_avatar" + member_avatar + '\'' + 
				'}';
	}
}
