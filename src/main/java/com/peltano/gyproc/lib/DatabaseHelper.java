package com.peltano.gyproc.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a prebuilt SQLite database shipped in the assets under the database's name. The asset is
 * copied into the app's database folder the first time, and opened from there.
 */
public class DatabaseHelper {

	protected Context mContext;
	protected String mName;
	protected SQLiteDatabase mDB;

	public DatabaseHelper(Context context, String name) {
		mContext = context;
		mName = name;
	}

	/**
	 * Copies the asset into the database folder unless a copy is already there.
	 */
	public void createDataBase() throws IOException {
		File dbFile = mContext.getDatabasePath(mName);
		if (dbFile.exists()) {
			return;
		}
		dbFile.getParentFile().mkdirs();
		InputStream in = mContext.getAssets().open(mName);
		OutputStream out = new FileOutputStream(dbFile);
		try {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	public void openDataBase() {
		mDB = SQLiteDatabase.openDatabase(mContext.getDatabasePath(mName).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
	}
}
