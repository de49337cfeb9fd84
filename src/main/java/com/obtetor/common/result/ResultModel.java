package com.obtetor.common.result;

import java.io.Serializable;

/**
 * Common part of every server reply. err_code is compared with MGlobalConstants.ResultConstans;
 * openlink is only sent with some failures (an H5 page to open instead).
 */
public class ResultModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public int err_code;
	public String err_msg;
	public String openlink;
}
