/*
 * Serializable pair of distance and time strings. StoreModel.getTime builds a list of these from
 * JSON through Gson, which sets the private fields by name, and reads the time of the first entry.
 */
package com.obtetor.shop.store.util;

import java.io.Serializable;

public class DeliveryDistance implements Serializable {
    private static final long serialVersionUID = 1L;
    private String distance;
    private String time;

    public String getDistance() {
        return distance;
    }

    public String getTime() {
        return time;
    }

    public DeliveryDistance(String distance, String time) {
        super();
        this.distance = distance;
        this.time = time;
    }

    @Override
    public String toString() {
        return "deliverDistance [distance=" + distance + ", time=" + time + "]";
    }

}
