/*
 * Serializable store record, filled from JSON responses and cached whole to a file by
 * StoreAPI.saveStore. Prices, times and coordinates stay strings, while distance is an int that
 * StoreAPI.handleStoreList fills from point_lat and point_lng. The static getTime helper is
 * separate from the fields: it parses its own JSON list of delivery distances and returns the
 * first entry's time or a placeholder text.
 */
package com.obtetor.shop.store.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.shop.store.util.DeliveryDistance;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String store_id;
    public String store_name;
    public String store_tel;
    public String store_label;
    public String store_notice;
    public String store_address;
    public String store_purpose;
    public String store_free_price;
    public String store_post_price;
    public String store_start_price;
    public String store_delivery_time;
    public String store_is_booking;
    public String store_pay_offline;
    /**
     * Fallback opening hours that StoreAPI.isInWorking reads only when store_delivery_timescope is
     * null; compared after removing colons.
     */
    public String store_worktime_start;
    public String store_worktime_end;
    public String[][] delivery_free_time;
    public String store_logo;
    public String point_lng;
    public String point_lat;
    /**
     * Written by StoreAPI.handleStoreList from LocationUtil.getDistance just before the list is
     * sorted with StoreDistanceComparar.
     */
    public int distance;
    public int store_type;
    public int is_favorites;
    public String store_goods_limit;
    /**
     * When non-empty, StoreAPI.saveStore builds the area name as this value followed by store_name
     * in parentheses.
     */
    public String store_linjia_name;
    public int store_work_state;
    public int delivery_plan;
    public String area_info;
    public String business_name;
    public String business_id;
    public ArrayList<StoreActivityModel> activity_tag;
    public String[] store_delivery_timescope_list;
    public StoreSettingModel setting_tag;

    /**
     * Gson fills DeliveryDistance's private fields by name, so [{"distance":"3","time":"30"}]
     * returns "30". Input rejected by MStringUtil.isOK, an empty array or any parse exception all
     * return the same placeholder text.
     */
    public static String getTime(String dis_time) {
        String s = "暂无数据";
        ArrayList<DeliveryDistance> deliveryDistance = new ArrayList<DeliveryDistance>();
        if (MStringUtil.isOK(dis_time)) {
            try {
                Gson gson = new Gson();
                deliveryDistance = gson.fromJson(dis_time,
                        new TypeToken<ArrayList<DeliveryDistance>>() {
                        }.getType());
                // A JSON literal null makes fromJson return null, so size() throws here and the
                // catch returns the placeholder.
                if (deliveryDistance.size() == 0) {
                    s = "暂无数据";
                } else {
                    s = deliveryDistance.get(0).getTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
                s = "暂无数据";
            }
        } else {
            s = "暂无数据";
        }
        return s;

    };
    /**
     * Windows checked by StoreAPI.isInWorking. When null it falls back to the worktime fields, but
     * an empty list means no window matches and the worktime fields are not consulted.
     */
    public ArrayList<StoreDeliveryTimeCopeModel> store_delivery_timescope;

    @Override
    public String toString() {
        return "StoreModel [store_id=" + store_id + ", store_name="
                + store_name + ", store_label=" + store_label
                + ", store_notice=" + store_notice + ", store_purpose="
                + store_purpose + ", store_free_price=" + store_free_price
                + ", store_post_price=" + store_post_price
                + ", store_delivery_time=" + store_delivery_time
                + ", store_is_booking=" + store_is_booking
                + ", store_pay_offline=" + store_pay_offline
                + ", store_worktime_start=" + store_worktime_start
                + ", store_worktime_end=" + store_worktime_end + ", store_tel="
                + store_tel + ", store_address=" + store_address
                + ", store_logo=" + store_logo
                + ", store_delivery_timescope="
                + store_delivery_timescope + ", store_linjia_name="
                + store_linjia_name + ", point_lat=" + point_lat
                + ", point_lng=" + point_lng + ", store_type=" + store_type
                + ", distance=" + distance + ", is_favorites=" + is_favorites
                + ", delivery_plan=" + delivery_plan + ", store_start_price="
                + store_start_price + "]";
    }
}
