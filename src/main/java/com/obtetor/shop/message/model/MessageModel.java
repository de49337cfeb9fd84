/*
 * Holds one message record, with every field kept as the string it arrived as, and builds a
 * one-line text form for logging.
 */
package com.obtetor.shop.message.model;

import java.io.Serializable;

public class MessageModel  implements Serializable {

	/**
	 * Fixed serial version, so instances written by this class layout can be read back after
	 * unrelated code changes.
	 */
	private static final long serialVersionUID = 1L;


	public String message_id;
	public String message_title;
	public String message_body;
	public String message_time;
	public String message_update_time;
	public String message_open;
	public String message_state;
	public String from_member_id;
	public String from_member_name;
	
	@Override
	public String toString() {
		// Joins each field name with its value in declaration order, wrapped in
		// "MessageModel[...]".
		return "MessageModel"
				+ "[message_id=" + message_id + "message_title=" + message_title
				+ "message_body=" + message_body + "message_time=" + message_time
				+ "message_update_time" + message_update_time + "message_open" + message_open
				+ "message_state" + message_state + "from_member_id" + from_member_id
				+ "from_member_name" + from_member_name	+ "]";
	}


}
