/*
 * Serializable business record holding id, name, store id and comment; BusinessAPI writes it to a
 * file and copies its fields into separate keys.
 */
package com.obtetor.shop.store.model;

import java.io.Serializable;

public class BusinessModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String business_id;
    public String business_name;
    public String store_id;
    public String business_comment;
    @Override
    public String toString() {
        return "StoreModel [business_id=" + business_id + ", business_name="
                + business_name + ", store_id=" + store_id
                + ", business_comment=" + business_comment + "]";
    }
}
