/*
 * Serializable address record with every field held as a string, including the default flag and
 * coordinates. AddressAPI writes one to a file as the saved address, and AddressAdapter displays
 * its address, true_name and mob_phone.
 */
package com.obtetor.shop.address.model;

import java.io.Serializable;

public class AddressModel implements Serializable {

  private static final long serialVersionUID = 1L;
  
  /**
   * Compared with AddressAPI.getAddressId to mark the chosen row.
   */
  public String address_id;
  public String true_name;
  public String mob_phone;
  public String address;
  public String is_default;
  public String pos_address;
  public String addr_mark;
  public String point_lat;
  public String point_lng;

  @Override
  public String toString() {
    return "AddressModel [address_id=" + address_id + ", true_name="
        + true_name + ", mob_phone=" + mob_phone + ", address=" + address
        + ", is_default=" + is_default + ", pos_address=" + pos_address
        + ", addr_mark=" + addr_mark + ", point_lat=" + point_lat
        + ", point_lng=" + point_lng + "]";
  }

}
