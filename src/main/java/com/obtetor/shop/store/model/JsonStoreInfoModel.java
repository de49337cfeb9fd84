/*
 * Result wrapper carrying a single store record in data.
 */
package com.obtetor.shop.store.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;

public class JsonStoreInfoModel extends ResultModel implements Serializable {

    public StoreModel data;

}
