/*
 * Pairs a ResultModel response with its AppVersionModel payload in data.
 */
package com.obtetor.shop.login.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;

public class JsonAppVersionModel extends ResultModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public AppVersionModel data;

}
