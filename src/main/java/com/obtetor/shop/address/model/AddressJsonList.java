/*
 * Result wrapper whose data field carries a list of UserAddressModel entries on top of the
 * ResultModel fields; toString prints only that list.
 */
package com.obtetor.shop.address.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;
import java.util.ArrayList;

public class AddressJsonList extends ResultModel implements Serializable {
  public ArrayList<UserAddressModel> data;

  private static final long serialVersionUID = 1L;

  public AddressJsonList() {
    super();
  }

  public AddressJsonList(ArrayList<UserAddressModel> data) {
    super();
    this.data = data;
  }

  @Override
  public String toString() {
    return "AddressJsonList [data=" + data + "]";
  }

}
