/*
 * Member details for an update, with need_old_passwd kept as an integer flag and the rest as
 * strings.
 */
package com.obtetor.shop.setting.model;

import java.io.Serializable;

public class UpdateModel implements Serializable {

	public String member_name;
	public String member_id;
	public int need_old_passwd;
	@Override
	public String toString() {
		return "GetPersonalInforModel[member_name" + member_name
				+ "member_id" + member_id + "need_old_passwd"
				+ need_old_passwd + "]";
	}

}
