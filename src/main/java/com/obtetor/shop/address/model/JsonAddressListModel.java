/*
 * Result wrapper whose data field holds a list of AddressModel entries alongside the ResultModel
 * fields.
 */
package com.obtetor.shop.address.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonAddressListModel extends ResultModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public ArrayList<AddressModel> data;
	
	
}
