/*
 * Result envelope whose data field carries the parsed message list.
 */
package com.obtetor.shop.setting.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonMessageListModel extends  ResultModel implements Serializable{
	
	
	public ArrayList<MessageModel> data;

}
