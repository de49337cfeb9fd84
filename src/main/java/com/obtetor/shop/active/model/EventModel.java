/*
 * Holds one event's summary as public fields, mostly strings, with the same field set as
 * EventDetailModel minus goods_list; it is Serializable so instances can be passed whole.
 */
package com.obtetor.shop.active.model;

import java.io.Serializable;

/**
 * 活动
 */

public class EventModel implements Serializable {


    /**
     * Fixed stream id, so field changes alone do not break Java deserialization compatibility.
     */
    private static final long serialVersionUID = 1L;
    public String activity_info_id;
    public String activity_title;
    public String activity_type;
    public String activity_banner;
    public String activity_style;
    public String activity_desc;
    public String is_daily_repeat;
    public String activity_start_date;
    public String activity_end_date;
    public String activity_sort;
    public String activity_state;
    public String template_uri;
    public String template_name;
    public String activity_daily_start_time;
    public String activity_daily_end_time;
    public String can_use_voucher;
    public String is_vip_activity;
    public String activity_label;
    public String activity_goods_cat_limit;
    public String activity_limit_type;
    public String activity_goods_order_limit;
    public String activity_single_good_limit;
    public String is_booking;
    public String booking_deliver_type;
    public String booking_deliver_start_time;
    public String booking_deliver_end_time;
    public String booking_deliver_remark;
    public String server_current_time;
    /**
     * The two numeric fields default to 0 when unset, while the string fields default to null.
     */
    public  long activity_countdown;
    public int activity_state_id;

    @Override
    public String toString() {
        // Prints only the identifying, display and date fields; the daily-repeat, daily time,
        // voucher, VIP, label, limit, booking, countdown and state id fields are left out.
        return "EventModel [activity_info_id=" + activity_info_id
                + ", activity_title=" + activity_title + ", activity_type="
                + activity_type + ", activity_banner=" + activity_banner
                + ", activity_style=" + activity_style + ", activity_desc="
                + activity_desc + ", activity_start_date="
                + activity_start_date + ", activity_end_date="
                + activity_end_date + ", activity_sort=" + activity_sort
                + ", activity_state=" + activity_state + ", template_uri="
                + template_uri + ", template_name=" + template_name
                + ", server_current_time=" + server_current_time + "]";
    }

}
