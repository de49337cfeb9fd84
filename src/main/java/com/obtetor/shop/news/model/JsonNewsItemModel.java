/*
 * Response envelope for article lists: ResultModel supplies the shared result fields, and data
 * holds a JsonNewsItemKeyModel with both lists.
 */
package com.obtetor.shop.news.model;

import com.obtetor.common.result.ResultModel;

import java.io.Serializable;

public class JsonNewsItemModel extends ResultModel implements Serializable{
    public JsonNewsItemKeyModel data;
    @Override
    public String toString() {
        return "JsonNewsItemModel{" +
                "data=" + data +
                '}';
    }
}
