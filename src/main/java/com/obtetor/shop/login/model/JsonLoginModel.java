/*
 * Pairs a ResultModel response with a LoginModel payload, the type UserAPI.saveUser persists.
 */
package com.obtetor.shop.login.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;

public class JsonLoginModel extends ResultModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public LoginModel data;

}
