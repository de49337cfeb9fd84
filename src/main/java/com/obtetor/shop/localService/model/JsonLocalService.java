/*
 * Response wrapper for the services request: the ResultModel fields plus the data list that
 * LocalServiceFragment puts in its grid.
 */
package com.obtetor.shop.localService.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonLocalService extends ResultModel implements Serializable {
    public ArrayList<LocalServiceModel> data;


    @Override
    public String toString() {
        return "JsonLocalService{" +
                "data=" + data +
                '}';
    }
}
