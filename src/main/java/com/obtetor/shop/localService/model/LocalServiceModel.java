/*
 * One local service entry as received in the response. It is serializable together with its nested
 * ServiceConfig.
 */
package com.obtetor.shop.localService.model;

import java.io.Serializable;

public class LocalServiceModel implements Serializable {

    public String service_id;
    /**
     * Used as the page title when the entry is tapped in the grid.
     */
    public String service_name;
    public String service_icon;
    public String service_code;
    public ServiceConfig service_config;
    public String service_state;

    /**
     * Includes the nested config's own toString, so logging the list prints every field.
     */
    @Override
    public String toString() {
        return "LocalServiceModel{" +
                "service_id='" + service_id + '\'' +
                ", service_name='" + service_name + '\'' +
                ", service_icon='" + service_icon + '\'' +
                ", service_code='" + service_code + '\'' +
                ", service_config=" + service_config +
                ", service_state='" + service_state + '\'' +
                '}';
    }
}
