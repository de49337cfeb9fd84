/*
 * Result wrapper carrying a list of store records in its data field.
 */
package com.obtetor.shop.store.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonStoreModel extends ResultModel implements Serializable {

    public ArrayList<StoreModel> data;
}
