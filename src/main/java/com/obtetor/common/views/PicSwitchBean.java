/*
 * Plain data holder for a title and image URL, with a readable toString.
 */
package com.obtetor.common.views;

public class PicSwitchBean {

	public String title;
	public String imgUrl;

	@Override
	public String toString() {
		return "PicSwitchBean [title=" + title + ", imgUrl=" + imgUrl + "]";
	}

}
