/*
 * Nested configuration of a service entry. Only service_link is read in the shown code, as the URL
 * opened on tap.
 */
package com.obtetor.shop.localService.model;

import java.io.Serializable;

public class ServiceConfig implements Serializable {

    //{"open_type":"1","service_link":"http://www.baidu.com"}
    public String open_type;
    public String service_link;

    @Override
    public String toString() {
        return "ServiceConfig{" +
                "open_type='" + open_type + '\'' +
                ", service_link='" + service_link + '\'' +
                '}';
    }
}
