/*
 * Wraps a list of EventModel entries as data beside ResultModel's inherited fields.
 */
package com.obtetor.shop.active.model;

import com.obtetor.common.result.ResultModel;

import java.util.ArrayList;

public class JsonEventModel extends ResultModel {

	private static final long serialVersionUID = 1L;

	public ArrayList<EventModel> data;
}
