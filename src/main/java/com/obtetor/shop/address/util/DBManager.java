package com.obtetor.shop.address.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obtetor.shop.app_32.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Opens the region database behind the city and district spinners. It is built once, on the first
 * open, from res/raw/address_region.csv (lines "table,code,pcode,name" after a header line) into
 * two tables, city and district, both with the columns (code, pcode, name). The name is stored as
 * GB2312-encoded bytes in column 2, the form the readers decode.
 */
public class DBManager {
	private static final String DB_NAME = "address_region.db";

	private Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
	}

	/**
	 * Builds the database file if it does not exist yet, then opens it read-only.
	 */
	public void openDatabase() {
		File dbFile = context.getDatabasePath(DB_NAME);
		if (!dbFile.exists()) {
			buildDatabase(dbFile);
		}
		database = SQLiteDatabase.openDatabase(dbFile.getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	/**
	 * Safe to call when the database is already closed.
	 */
	public void closeDatabase() {
		if (database != null && database.isOpen()) {
			database.close();
		}
	}

	private void buildDatabase(File dbFile) {
		dbFile.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		BufferedReader reader = null;
		try {
			db.execSQL("create table city (code text, pcode text, name blob)");
			db.execSQL("create table district (code text, pcode text, name blob)");
			reader = new BufferedReader(new InputStreamReader(context
					.getResources().openRawResource(R.raw.address_region), "UTF-8"));
			db.beginTransaction();
			try {
				// The first line is the header.
				String line = reader.readLine();
				while ((line = reader.readLine()) != null) {
					String[] fields = line.trim().split(",");
					if (fields.length != 4) {
						continue;
					}
					Object[] values = new Object[] { fields[1], fields[2],
							fields[3].getBytes("GB2312") };
					if ("city".equals(fields[0])) {
						db.execSQL("insert into city (code, pcode, name) values (?, ?, ?)", values);
					} else if ("district".equals(fields[0])) {
						db.execSQL("insert into district (code, pcode, name) values (?, ?, ?)", values);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (IOException e) {
			throw new RuntimeException("region data unreadable", e);
		} finally {
			db.close();
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
