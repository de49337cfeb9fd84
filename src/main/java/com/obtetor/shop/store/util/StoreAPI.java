/*
 * Keeps the selected store both as a serialized file under the app's files directory and as
 * individual MDataAccess keys. saveStore writes both, and clearStore goes through saveStore(null).
 * Callers either reload the whole StoreModel with getStore or read single keys; the store id "-1"
 * marks no store and is also getStoreId's default. isInWorking reloads the cached store and tests
 * the clock time against its delivery windows or work hours, and handleStoreList fills in
 * distances and sorts a list in place.
 */
package com.obtetor.shop.store.util;

import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.data.MGlobalConstants;
import com.obtetor.common.data.MGlobalContext;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.utils.MDateTimeUtil;
import com.obtetor.common.utils.MFileUtil;
import com.obtetor.shop.location.util.LocationUtil;
import com.obtetor.shop.location.util.StoreDistanceComparar;
import com.obtetor.shop.store.model.StoreModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class StoreAPI {
    static final String STORE_FILE_NAME = "store";
    /**
     * Same directory as BusinessAPI's path, built at class load, so MGlobalContext must already
     * hold a context; the two files differ only by name.
     */
    static final String STORE_PATH = MGlobalContext.getContext().getFilesDir()
            .getAbsolutePath()
            + File.separator
            + MGlobalConstants.FileInfo.ROOT_DIR
            + File.separator
            + MGlobalConstants.FileInfo.DATA
            + File.separator;

    /**
     * 储存门店信息
     */
    public static void saveStore(StoreModel model) {
        // A null model writes just the "-1" id and an empty lin jia name; the name, area name,
        // type, address and post price keys keep their previous values.
        if (model != null) {
            saveStoreId(model.store_id);
            saveStoreName(model.store_name);
            // For example, lin jia name "A" and store name "B" save the area name "A(B)"; a null
            // or empty lin jia name saves just "B".
            if (model.store_linjia_name == null
                    || model.store_linjia_name.equals("")) {
                saveStoreAreaName(model.store_name);
                saveStoreLinJiaName("");

            } else {
                saveStoreAreaName(model.store_linjia_name + "("
                        + model.store_name + ")");
                saveStoreLinJiaName(model.store_linjia_name);
            }
            saveStoreType(model.store_type);
            saveStoreAddress(model.store_address);
            saveStorePostPrice(model.store_post_price);
        } else {
            saveStoreId("-1");
            saveStoreLinJiaName("");
        }
        // The file receives the model, or null when clearing, after the keys are written.
        MFileUtil.saveObject(model, STORE_PATH, STORE_FILE_NAME);
    }

    /**
     * Reloads the store through getStore on every call and returns false when none is cached.
     */
    public static boolean isInWorking() {
        boolean isInworking = false;
        StoreModel model = getStore();
        if (model != null) {
            String nowTime;
            String start;
            String end;
            // A non-null list takes over completely, so an empty list returns false without
            // checking the work hours.
            if (model.store_delivery_timescope != null) {
                for (int i = 0; i < model.store_delivery_timescope.size(); i++) {
                    nowTime = MDateTimeUtil.getHHmm(String
                            .valueOf(System.currentTimeMillis() / 1000));
                    start = model.store_delivery_timescope.get(i).start_time;
                    end = model.store_delivery_timescope.get(i).end_time;
                    MXPLOG.i(nowTime);
                    MXPLOG.i(start);
                    MXPLOG.i(end);
                    try {
                        // For example, now "12:15" gives 1215, start "08:00" gives 800 and end
                        // "22:00" gives 2200, so the method returns true. Both bounds are
                        // exclusive, so exactly "08:00" is outside the window. A null or
                        // unparsable value lands in the empty catch and that window is skipped.
                        int now = Integer.parseInt(nowTime.replaceAll(":", ""));
                        int s = Integer.parseInt(start.replaceAll(":", ""));
                        int e = Integer.parseInt(end.replaceAll(":", ""));
                        if (now < e && now > s) {
                            return true;
                        }
                    } catch (Exception e) {

                    }
                }
            } else {
                nowTime = MDateTimeUtil.getHHmm(String
                        .valueOf(System.currentTimeMillis() / 1000));
                start = model.store_worktime_start;
                end = model.store_worktime_end;
                MXPLOG.i(nowTime);
                MXPLOG.i(start);
                MXPLOG.i(end);
                // Same comparison as in the loop; a null or unparsable work-hour value leaves the
                // result false.
                try {
                    int now = Integer.parseInt(nowTime.replaceAll(":", ""));
                    int s = Integer.parseInt(start.replaceAll(":", ""));
                    int e = Integer.parseInt(end.replaceAll(":", ""));
                    if (now < e && now > s) {
                        isInworking = true;
                    }
                } catch (Exception e) {

                }
            }
        }
        return isInworking;

    }

    public static StoreModel getStore() {
        GJCLOG.v("getstore():" + STORE_PATH + STORE_FILE_NAME);
        return (StoreModel) MFileUtil.readObject(STORE_PATH, STORE_FILE_NAME);
    }

    public static void saveStoreId(String storeId) {
        MDataAccess.saveValueByKey("store_id", storeId);
    }

    public static String getStoreId() {
        // Defaults to "-1", the same marker that clearStore writes.
        return MDataAccess.getStringValueByKey("store_id", "-1");
    }

    /**
     * Separate flag that saveStore and clearStore never touch.
     */
    public static boolean getTemplateStore() {
        return MDataAccess.getBooleanValueByKey("store_template");
    }

    public static void saveTemplateStore(boolean value) {
        MDataAccess.saveValueByKey("store_template", value);
    }

    public static int getStoreType() {
        return MDataAccess.getIntValueByKey("store_type");
    }

    public static void saveStoreType(int type) {
        MDataAccess.saveValueByKey("store_type", type);
    }

    public static String getStoreAddress() {
        return MDataAccess.getStringValueByKey("store_address");
    }

    public static void saveStoreAddress(String address) {
        MDataAccess.saveValueByKey("store_address", address);
    }

    /**
     * 清除门店信息
     */
    public static void clearStore() {
        saveStore(null);
    }

    public static String getStoreName() {
        return MDataAccess.getStringValueByKey("store_name");
    }

    public static void saveStoreName(String value) {
        MDataAccess.saveValueByKey("store_name", value);
    }

    public static String getStoreLinJiaName() {
        return MDataAccess.getStringValueByKey("store_lin_jia_name");
    }

    public static void saveStoreLinJiaName(String value) {
        MDataAccess.saveValueByKey("store_lin_jia_name", value);
    }

    public static void saveStoreAreaName(String value) {
        MDataAccess.saveValueByKey("store_all_name", value);
    }

    public static String getStoreAreaName() {
        return MDataAccess.getStringValueByKey("store_all_name");
    }

    public static void saveStorePostPrice(String value) {
        MDataAccess.saveValueByKey("store_post_price", value);
    }

    public static String getStorePostPrice() {
        return MDataAccess.getStringValueByKey("store_post_price");
    }

    /***
     * 判断是否有门店。
     */
    public static boolean isHasStore() {
        // Requires both a cached StoreModel file and a stored id other than "-1".
        return !(getStore() == null || "-1"
                .equals(StoreAPI.getStoreId()));
    }

    /**
     * 计算门店距离并按距离排序
     * 
     * @param list
     */
    public static void handleStoreList(ArrayList<StoreModel> list) {
        // A null or empty list is left unchanged.
        if (list == null || list.size() == 0) {
            return;
        }

        for (StoreModel storeModel : list) {
            // Computed from the string coordinates, overwriting any distance the model already
            // held.
            storeModel.distance = LocationUtil.getDistance(
                    storeModel.point_lat, storeModel.point_lng);
            CXLOG.d("store " + storeModel.store_name + "  distance "
                    + storeModel.distance);

        }

        // Sorts the caller's list in place, so the new order is visible without a return value.
        Collections.sort(list, new StoreDistanceComparar());

    }

}
