package com.obtetor.shop.type.common.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetor.shop.news.model.NewsCategoryModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Keeps the user's news columns in a text file, as a JSON array of NewsCategoryModel.
 */
public class FileTools {

	/**
	 * Replaces the file's contents with list. A write error is only printed.
	 */
	public static void writeTxtFile(File file, ArrayList<NewsCategoryModel> list) {
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			writer.write(new Gson().toJson(list));
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The columns saved in file; an empty list when the file is missing, empty or unreadable.
	 */
	public static ArrayList<NewsCategoryModel> readTxtFile(File file) {
		ArrayList<NewsCategoryModel> list = null;
		if (file.exists()) {
			try {
				Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
				list = new Gson().fromJson(reader,
						new TypeToken<ArrayList<NewsCategoryModel>>() {
						}.getType());
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list == null ? new ArrayList<NewsCategoryModel>() : list;
	}
}
