/*
 * Pairs a ResultModel response with a single ArticleModel payload in data.
 */
package com.obtetor.shop.login.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;

public class JsonArticleModel extends ResultModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public ArticleModel data;

}
