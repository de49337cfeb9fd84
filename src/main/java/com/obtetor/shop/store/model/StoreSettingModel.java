/*
 * Store setting tag holding a single integer pay_online value.
 */
package com.obtetor.shop.store.model;

import java.io.Serializable;

public class StoreSettingModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public int pay_online;

}
