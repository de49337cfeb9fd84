/*
 * Serializable address record with region, consignee and phone fields. Unlike AddressModel, its
 * ids and its default flag are ints. The three constructors fill no fields, five fields, or every
 * field except is_default.
 */
package com.obtetor.shop.address.model;

import java.io.Serializable;

public class UserAddressModel implements Serializable {
  private static final long serialVersionUID = 1L;

  public int addr_id;

  public int user_id;

  public String consignee;

  public int region_id;

  public String region_name;

  public String address;

  public String zipcode;

  public String phone_tel;

  public String phone_mob;
  
  /**
   * An int flag whose values are not interpreted anywhere here; no constructor sets it, so it
   * starts at 0.
   */
  public int is_default ;

  public UserAddressModel() {
    super();
  }

  /**
   * Leaves addr_id, user_id, region_id and is_default at 0 and phone_mob null.
   */
  public UserAddressModel(String consignee, String region_name, String address,
      String zipcode, String phone_tel) {
    super();
    this.consignee = consignee;
    this.region_name = region_name;
    this.address = address;
    this.zipcode = zipcode;
    this.phone_tel = phone_tel;
  }

  /**
   * Sets every field except is_default, which stays 0.
   */
  public UserAddressModel(int addr_id, int user_id, String consignee,
      int region_id, String region_name, String address, String zipcode,
      String phone_tel, String phone_mob) {
    super();
    this.addr_id = addr_id;
    this.user_id = user_id;
    this.consignee = consignee;
    this.region_id = region_id;
    this.region_name = region_name;
    this.address = address;
    this.zipcode = zipcode;
    this.phone_tel = phone_tel;
    this.phone_mob = phone_mob;
  }

  /**
   * is_default is left out of the printed text.
   */
  @Override
  public String toString() {
    return "UserAddressModel [addr_id=" + addr_id + ", user_id=" + user_id
        + ", consignee=" + consignee + ", region_id=" + region_id
        + ", region_name=" + region_name + ", address=" + address
        + ", zipcode=" + zipcode + ", phone_tel=" + phone_tel + ", phone_mob="
        + phone_mob + "]";
  }
}
