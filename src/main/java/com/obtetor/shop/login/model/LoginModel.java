/*
 * Holds a logged-in user's member name, member id and key; UserAPI.saveUser stores each of these
 * as its own value and also keeps the whole object in a file.
 */
package com.obtetor.shop.login.model;

import java.io.Serializable;

public class LoginModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public String member_name;

	public String member_id;

	public String key;

	@Override
	public String toString() {
		return "LoginModel [member_name=" + member_name + ", member_id="
				+ member_id + ", key=" + key + "]";
	}

}
