/*
 * Stores the user's, store's, business and post locations and address as strings in MDataAccess
 * under fixed keys, and measures distances between points with the Baidu map SDK. Each key has a
 * getter and a saver that read and write the same entry. getDistance measures from the saved user
 * point and getStoreDistance from the saved store point, so those points should be saved before
 * either is called. Every coordinate goes through getExchanePoint, which turns text that does not
 * parse into 0.
 */
package com.obtetor.shop.location.util;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.GJCLOG;

public class LocationUtil {

	private static final String LAT = "my_lat";
	private static final String LON = "my_lon";
	private static final String ADDRESS = "my_address";
	private static final String CITY = "my_city";
	private static final String LAT_STORE = "my_store_lat";
	private static final String LON_STORE = "my_store_lon";
	private static final String LAT_BUSINESS = "my_business_lat";
	private static final String LON_BUSINESS = "my_business_lon";
	private static final String POST_LAT = "post_lat";
	private static final String POST_LON = "post_lon";
	private static final String POST_ADDRESS = "post_address";

	
	public static String getLat() {
		return MDataAccess.getStringValueByKey(LAT);
	}
	public static void saveLat(String value) {
		MDataAccess.saveValueByKey(LAT, value);
	}
	
	public static String getLon() {
		return MDataAccess.getStringValueByKey(LON);
	}
	public static void saveLon(String value){
		MDataAccess.saveValueByKey(LON, value);
	}
	
	public static String getStoreLat() {
		return MDataAccess.getStringValueByKey(LAT_STORE);
	}
	public static void saveStoreLat(String value) {
		MDataAccess.saveValueByKey(LAT_STORE, value);
	}
	
	public static String getStoreLon() {
		return MDataAccess.getStringValueByKey(LON_STORE);
	}
	public static void saveStoreLon(String value){
		MDataAccess.saveValueByKey(LON_STORE, value);
	}
	
	
	public static String getAddress() {
		return MDataAccess.getStringValueByKey(ADDRESS);
	}
	public static void saveAddress(String value) {
		MDataAccess.saveValueByKey(ADDRESS, value);
	}
	public static String getCity() {
		// Unlike the other getters, this one passes a default city, which is returned when no city
		// has been stored.
		return MDataAccess.getStringValueByKey(CITY, "苏州");
	}
	public static void saveCity(String value){
		MDataAccess.saveValueByKey(CITY, value);
	}
	
	public static String getBusinessLat() {
		return MDataAccess.getStringValueByKey(LAT_BUSINESS);
	}
	public static void saveBusinessLat(String value) {
		MDataAccess.saveValueByKey(LAT_BUSINESS, value);
	}
	public static String getBusinessLon() {
		return MDataAccess.getStringValueByKey(LON_BUSINESS);
	}
	public static void saveBusinessLon(String value){
		MDataAccess.saveValueByKey(LON_BUSINESS, value);
	}
	
	public static String getPostLat() {
		return MDataAccess.getStringValueByKey(POST_LAT);
	}
	public static void savePostLat(String value) {
		MDataAccess.saveValueByKey(POST_LAT, value);
	}
	public static String getPostLon() {
		return MDataAccess.getStringValueByKey(POST_LON);
	}
	public static void savePostLon(String value){
		MDataAccess.saveValueByKey(POST_LON, value);
	}
	
	public static String getPostAddress() {
		return MDataAccess.getStringValueByKey(POST_ADDRESS);
	}
	public static void savePostAddress(String value) {
		MDataAccess.saveValueByKey(POST_ADDRESS, value);
	}
	
	/**
	 * Writes empty strings rather than removing the keys, so later reads return "" and
	 * getExchanePoint turns those coordinates into 0.
	 */
	public static void clearPostAddress(){
		GJCLOG.v("clear postAddress");
		savePostAddress("");
		savePostLon("");
		savePostLat("");
	}
	
	/**
	 * Measures from the saved user point (getLat/getLon) to the given point. The double from
	 * DistanceUtil is truncated by the int cast, so 152.8 becomes 152. A coordinate that fails to
	 * parse becomes 0, so the distance is taken from (0,0) instead of failing. Any exception is
	 * logged and the method returns 0.
	 */
	public static int getDistance(String storeLat,String storeLon){
		int distace=0;
		LatLng knownPoint = new LatLng(getExchanePoint(getLat()), getExchanePoint(getLon()));
		LatLng targetPoint = new LatLng(getExchanePoint(storeLat), getExchanePoint(storeLon));
		try{
			distace = (int) DistanceUtil.getDistance(knownPoint, targetPoint);
		}catch(Exception e){
			CXLOG.e(e.toString());
			e.printStackTrace();
		}
		return distace;
	}
	
	/**
	 * Same steps as getDistance, but measured from the saved store point, and exceptions are
	 * swallowed without logging before 0 is returned.
	 */
	public static int getStoreDistance(String storeLat,String storeLon){
		int distace=0;
		LatLng knownPoint = new LatLng(getExchanePoint(getStoreLat()), getExchanePoint(getStoreLon()));
		LatLng targetPoint = new LatLng(getExchanePoint(storeLat), getExchanePoint(storeLon));
		try{
			distace = (int) DistanceUtil.getDistance(knownPoint, targetPoint);
		}catch(Exception e){
		}
		return distace;
	}
	
	
	/**
	 * Parses a coordinate string, for example "31.30" gives 31.3. Null, "" or "abc" throw inside
	 * parseDouble, are caught, and give 0.0. Every conversion is logged with its input and its
	 * result.
	 */
	private static double getExchanePoint(String point){
		double result=0;
		try{
			result=Double.parseDouble(point);
		}catch(Exception e){
			CXLOG.e("getExchanePoint error "+point);
		}
		CXLOG.i("getExchanePoint "+point+" after: "+result);
		return result;
	}

}
