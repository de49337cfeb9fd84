package com.obtetor.shop.login.model;

import java.io.Serializable;

/**
 * Registration payload holding only the user key.
 */
public class UserKeyModel implements Serializable {
	
	public String key;
	
	@Override
	public String toString() {
		return "UserKeyModel [key=" + key + "]";
	}
}
