/*
 * Keeps the chosen address in two places. The whole AddressModel is serialized to a file named
 * "address" under the app's data directory, and its address_id goes separately into key-value
 * storage under "address_id", where "-1" means none. saveAddress writes both, and clearAddress
 * saves a null model with the id "-1". isHasAddressDefault is true only when the file yields a
 * model and the stored id is not "-1".
 */
package com.obtetor.shop.address.util;

import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.data.MGlobalConstants;
import com.obtetor.common.data.MGlobalContext;
import com.obtetor.common.utils.MFileUtil;
import com.obtetor.shop.address.model.AddressModel;

import java.io.File;

public class AddressAPI {
	/**
	 * Built once, when the class is first used, from the app's internal files directory.
	 */
	final static String ADDRESS_PATH = MGlobalContext.getContext().getFilesDir()
			.getAbsolutePath()
			+ File.separator
			+ MGlobalConstants.FileInfo.ROOT_DIR
			+ File.separator
			+ MGlobalConstants.FileInfo.DATA + File.separator;
	final static String ADDRESS_FILE_NAME = "address";

	public static void saveAddress(AddressModel model) {
		if (model != null)
			saveAddressId(model.address_id);
		else
			saveAddressId("-1");
		MFileUtil.saveObject(model, ADDRESS_PATH, ADDRESS_FILE_NAME);
	}

	public static AddressModel getAddress() {
		return (AddressModel) MFileUtil.readObject(ADDRESS_PATH,
				ADDRESS_FILE_NAME);
	}

	public static void saveAddressId(String id) {
		MDataAccess.saveValueByKey("address_id", id);
	}

	public static String getAddressId() {
		return MDataAccess.getStringValueByKey("address_id", "-1");
	}

	public static void clearAddress() {
		saveAddress(null);
	}

	public static boolean isHasAddressDefault() {
		return !(getAddress() == null || "-1".equals(getAddressId()));
	}
}
