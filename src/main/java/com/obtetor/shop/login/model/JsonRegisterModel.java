/*
 * Pairs a ResultModel response with a UserKeyModel payload named datas.
 */
package com.obtetor.shop.login.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;

public class JsonRegisterModel extends ResultModel implements Serializable {
	
	public UserKeyModel datas;

}
