/*
 * Serializable store activity tag: an integer status plus info and type strings.
 */
package com.obtetor.shop.store.model;

import java.io.Serializable;

public class StoreActivityModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public int status;
    public String info;
    public String type;

}
