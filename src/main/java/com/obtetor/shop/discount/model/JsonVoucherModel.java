/*
 * Holds the voucher-list response; the activity reads data after postData succeeds.
 */
package com.obtetor.shop.discount.model;

import com.obtetor.common.result.ResultModel;

import java.util.ArrayList;

public class JsonVoucherModel extends ResultModel
{
  private static final long serialVersionUID = 1L;
  
  public ArrayList<VoucherModel> data;
}
