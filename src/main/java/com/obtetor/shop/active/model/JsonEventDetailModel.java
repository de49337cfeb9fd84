/*
 * Wraps one EventDetailModel as data beside ResultModel's inherited fields.
 */
package com.obtetor.shop.active.model;

import com.obtetor.common.result.ResultModel;

public class JsonEventDetailModel extends ResultModel {

	private static final long serialVersionUID = 1L;

	public EventDetailModel data;
}
