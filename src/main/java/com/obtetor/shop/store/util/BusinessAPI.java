/*
 * Persists the current business record in two places: the whole BusinessModel serialized to a file
 * under the app's files directory, and its fields copied into individual keys through MDataAccess.
 * saveBusiness writes both, and clearBusiness goes through saveBusiness(null). isHasStore checks
 * both the file and the id key. The id "-1" marks no record and matches the default that
 * getBusinessId returns.
 */
package com.obtetor.shop.store.util;

import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.data.MGlobalConstants;
import com.obtetor.common.data.MGlobalContext;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.utils.MFileUtil;
import com.obtetor.shop.store.model.BusinessModel;

import java.io.File;

public class BusinessAPI {
	static final String BUSINESS_FILE_NAME = "business";
	/**
	 * Resolved once at class load from MGlobalContext, so a context must be set before this class
	 * is first used; the trailing separator lets the file name be appended directly.
	 */
	static final String BUSINESS_PATH = MGlobalContext.getContext().getFilesDir().getAbsolutePath()
	        + File.separator + MGlobalConstants.FileInfo.ROOT_DIR
	        + File.separator + MGlobalConstants.FileInfo.DATA
	        + File.separator;

	/**
	 * 储存业务员信息
	 */
	public static void saveBusiness(BusinessModel model) {
		// A null model writes only the "-1" id and an empty name, so the comment and store id keys
		// keep their earlier values; the file write below runs in both branches.
		if (model != null) {
			saveBusinessId(model.business_id);
			saveBusinessName(model.business_name);
			saveBusinessComment(model.business_comment);
			saveBusinessStoreId(model.store_id);
		} else {
			saveBusinessId("-1");
			saveBusinessName("");
		}
		// Runs after the keys are written and passes null through when clearing.
		MFileUtil.saveObject(model, BUSINESS_PATH, BUSINESS_FILE_NAME);
	}

	/**
	 * Reads the model that saveBusiness wrote to a file, or null after clearBusiness.
	 */
	public static BusinessModel getBusiness() {
		MXPLOG.v("getBusiness():" + BUSINESS_PATH + BUSINESS_FILE_NAME);
		return (BusinessModel) MFileUtil.readObject(BUSINESS_PATH,
		        BUSINESS_FILE_NAME);
	}

	public static void saveBusinessId(String businessId) {
		MDataAccess.saveValueByKey("business_id", businessId);
	}

	public static String getBusinessId() {
		// Falls back to "-1" when the key was never written, so never saving reads the same as
		// clearing.
		return MDataAccess.getStringValueByKey("business_id", "-1");
	}

	/**
	 * 清除业务员信息
	 */
	public static void clearBusiness() {
		saveBusiness(null);
	}

	public static String getBusinessName() {
		return MDataAccess.getStringValueByKey("business_name");
	}

	public static void saveBusinessName(String value) {
		MDataAccess.saveValueByKey("business_name", value);
	}

	public static String getBusinessComment() {
		return MDataAccess.getStringValueByKey("business_comment");
	}

	public static void saveBusinessComment(String value) {
		MDataAccess.saveValueByKey("business_comment", value);
	}

	public static void saveBusinessStoreId(String value) {
		MDataAccess.saveValueByKey("business_store_id", value);
	}

	public static String getBusinessStoreId() {
		return MDataAccess.getStringValueByKey("business_store_id");
	}

	/***
	 * 判断是否有门店。
	 */
	public static boolean isHasStore() {
		// Both sources must agree: the file has to yield a model and the id key must not be "-1".
		return !(getBusiness() == null || "-1"
		        .equals(BusinessAPI.getBusinessId()));
	}

}
