/*
 * ResultModel response whose data field carries all home page content.
 */
package com.obtetor.shop;

import com.obtetor.common.result.ResultModel;

public class JsonHomePageAllModel extends ResultModel{
	
	private static final long serialVersionUID = 1L;
	public HomePageAllModel data;
}
