/*
 * Pairs a ResultModel response with a list of UserInfoModel entries in data.
 */
package com.obtetor.shop.login.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonUserListModel extends ResultModel implements Serializable{

	public ArrayList<UserInfoModel> data;
}
