/*
 * Pairs a ResultModel response with a SessModel payload holding one session id.
 */
package com.obtetor.shop.login.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;

public class JsonSessModel extends ResultModel implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public SessModel data;

}
