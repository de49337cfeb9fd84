/*
 * Holds one event's detail as plain public fields, mostly strings, so dates, times, flags and
 * limits arrive and stay as text and any parsing falls to the code that reads them. It carries the
 * same fields as EventModel plus goods_list, though the two classes share no supertype. It is
 * Serializable, so a whole instance can travel through Java serialization.
 */
package com.obtetor.shop.active.model;

import com.obtetor.shop.goods.model.GoodsModel;

import java.io.Serializable;
import java.util.ArrayList;

public class EventDetailModel implements Serializable {


    /**
     * Fixed stream id: adding or removing fields does not change it, so Java serialization keeps
     * treating older and newer layouts of the class as compatible.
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
     * Only the countdown and activity_state_id are numeric; unlike the string fields, they default
     * to 0 rather than null when nothing sets them.
     */
    public long activity_countdown;
    public int activity_state_id;
    /**
     * Goods in the event; toString prints them through each GoodsModel's own toString, or prints
     * null when the list is unset.
     */
    public ArrayList<GoodsModel> goods_list;

    @Override
    public String toString() {
        // Lists every field except activity_countdown and activity_state_id, for logging.
        return "EventDetailModel [activity_info_id=" + activity_info_id
                + ", activity_title=" + activity_title + ", activity_type="
                + activity_type + ", activity_banner=" + activity_banner
                + ", activity_style=" + activity_style + ", activity_desc="
                + activity_desc + ", is_daily_repeat=" + is_daily_repeat
                + ", activity_start_date=" + activity_start_date
                + ", activity_end_date=" + activity_end_date
                + ", activity_sort=" + activity_sort + ", activity_state="
                + activity_state + ", template_uri=" + template_uri
                + ", template_name=" + template_name
                + ", activity_daily_start_time=" + activity_daily_start_time
                + ", activity_daily_end_time=" + activity_daily_end_time
                + ", can_use_voucher=" + can_use_voucher + ", is_vip_activity="
                + is_vip_activity + ", activity_label=" + activity_label
                + ", activity_goods_cat_limit=" + activity_goods_cat_limit
                + ", activity_limit_type=" + activity_limit_type
                + ", activity_goods_order_limit=" + activity_goods_order_limit
                + ", activity_single_good_limit=" + activity_single_good_limit + ", is_booking=" + is_booking + ", booking_deliver_type="
                + booking_deliver_type + ", booking_deliver_start_time=" + booking_deliver_start_time + ", booking_deliver_end_time=" + booking_deliver_end_time
                + ", booking_deliver_remark=" + booking_deliver_remark
                + ", server_current_time=" + server_current_time
                + ", goods_list=" + goods_list + "]";
    }

}
