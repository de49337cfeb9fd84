/*
 * Delivery window of start and end time strings, which StoreAPI.isInWorking compares against the
 * current time as integers with colons removed.
 */
package com.obtetor.shop.store.model;

import java.io.Serializable;

public class StoreDeliveryTimeCopeModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public String start_time;
    public String end_time;

    @Override
    public String toString() {
        return "StoreDeliveryTimeModel [start_time=" + start_time
                + ", end_time=" + end_time + "]";
    }

}
