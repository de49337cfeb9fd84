/*
 * Serializable set of six string fields for a WXPayInfo payment request, from out_trade_no to
 * paySign. toString prints all six unchanged, so total_fee appears exactly as the raw string it
 * holds.
 */
package com.obtetor.shop.order.model;

import java.io.Serializable;

public class WXPayInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public String out_trade_no;
    public String total_fee;
    public String notify_url;
    public String trade_type;
    public String prepayId;
    public String paySign;

    @Override
    public String toString() {
        return "WXPayInfo [out_trade_no=" + out_trade_no + ", total_fee="
                + total_fee + ", notify_url=" + notify_url + ", trade_type="
                + trade_type + ", prepayId=" + prepayId + ", paySign="
                + paySign + "]";
    }

}
