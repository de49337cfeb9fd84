/*
 * Pairs an area name with its numeric code; toString returns only the name.
 */
package com.obtetor.common.views;

public class RowDataBean {
	public String areaName;
	public int areaCode;

	@Override
	public String toString() {
		return areaName;
	}
}
