package com.obtetor.common.utils;

import com.obtetor.common.data.MGlobalStatic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 文件工具类: objects are stored with Java serialisation. The key-only methods use the cache
 * directory MGlobalStatic.DATA_STORE. No method throws; failures are logged.
 */
public class MFileUtil {

	/**
	 * Whether external storage is mounted, as kept in MGlobalStatic.SDCARD_ENABLE.
	 */
	public static boolean isSDCardReady() {
		return MGlobalStatic.SDCARD_ENABLE;
	}

	/**
	 * Returns null when the entry is missing or cannot be read.
	 */
	public static Object readObject(String key) {
		return readObject(MGlobalStatic.DATA_STORE, key);
	}

	public static void saveObject(Object obj, String key) {
		saveObject(obj, MGlobalStatic.DATA_STORE, key);
	}

	public static void deleteObject(String key) {
		new File(MGlobalStatic.DATA_STORE, key).delete();
	}

	/**
	 * Returns null when the file is missing or cannot be read.
	 */
	public static Object readObject(String dir, String fileName) {
		File file = new File(dir, fileName);
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			Object obj = in.readObject();
			in.close();
			return obj;
		} catch (Exception e) {
			MLogUtil.e("readObject " + file + " " + e);
			return null;
		}
	}

	/**
	 * dir ends with a separator and is created when missing. obj may be null, which is stored
	 * and read back as null.
	 */
	public static void saveObject(Object obj, String dir, String fileName) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, fileName);
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(obj);
			out.close();
		} catch (Exception e) {
			MLogUtil.e("saveObject " + file + " " + e);
		}
	}

	public static boolean isFileExists(String path) {
		return new File(path).exists();
	}

	/**
	 * Deletes everything inside dir; dir itself stays.
	 */
	public static void deleteFiles(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteFiles(file.getPath());
			}
			file.delete();
		}
	}
}
