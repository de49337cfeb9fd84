/*
 * ResultModel response whose data field carries the home page ad model.
 */
package com.obtetor.shop;

import com.obtetor.common.result.ResultModel;

public class JsonAdModel extends ResultModel{
	public HomePageModel data;

}
