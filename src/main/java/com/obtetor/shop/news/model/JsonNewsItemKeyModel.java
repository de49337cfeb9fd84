/*
 * Payload of an article-list response, holding two separate lists of NewsItemModel entries.
 */
package com.obtetor.shop.news.model;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonNewsItemKeyModel implements Serializable {
	public ArrayList<NewsItemModel> article_list;
	public ArrayList<NewsItemModel> scroll_list;

}
