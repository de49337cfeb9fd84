/*
 * Serializable holder for one advertisement's image link and title; toString prints both fields.
 */
package com.obtetor.shop;

import java.io.Serializable;

public class AdModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String image_link;
	public String title;

	@Override
	public String toString() {
		return "AdModel [image_link=" + image_link + ", title=" + title + "]";
	}

}
