package com.obtetor.common.application.config;

import java.io.Serializable;

/**
 * What CommonWebViewActivity shows (passed as the Serializable extra "model"): url, or when
 * url is empty the local content dataLocal.
 */
public class CommonWebModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean isHideTopbar;
	public String title;
	public String url;
	public String dataLocal;
}
