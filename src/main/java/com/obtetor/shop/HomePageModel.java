/*
 * Serializable home page ad data: top and bottom AdModel lists plus an int layout_style.
 */
package com.obtetor.shop;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页广告位置
 */
public class HomePageModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 上广告*/
	public ArrayList<AdModel> top_ad;
	/** 下广告*/
	public ArrayList<AdModel> bottom_ad;
	/** 布局方式*/
	public int layout_style;
	
	
	
}
