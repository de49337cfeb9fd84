package com.obtetor.shop.login.model;

import java.io.Serializable;

/**
 * Payload holding only the session id.
 */
public class SessModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String sess_id;

}
