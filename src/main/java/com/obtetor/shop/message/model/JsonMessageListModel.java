/*
 * Carries a list of message records alongside the result fields inherited from ResultModel.
 */
package com.obtetor.shop.message.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonMessageListModel extends ResultModel implements Serializable {


	/**
	 * 消息列表
	 */
	public ArrayList<MessageModel> data;

}
