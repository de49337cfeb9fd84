/*
 * Result wrapper carrying a single AddressModel in data alongside the ResultModel fields.
 */
package com.obtetor.shop.address.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;

public class JsonAddressModel extends ResultModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public AddressModel data;

}
