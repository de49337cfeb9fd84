package com.obtetor.shop.address.util;

/**
 * One row of the city or district spinner: the shown name and the region code kept with it.
 */
public class MyListItem {
	private String name;
	private String pcode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
}
