package com.synoren.WiFiShoot.Cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Remembers across runs which local file holds what was fetched for a key
 * (a link, or the Uri of a content item), so it is fetched only once.
 */
public class FileDiskCache extends SQLiteOpenHelper {
	private static final String DB_NAME = "file_cache.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "files";
	private static final String KEY = "key";
	private static final String PATH = "path";
	private final SQLiteDatabase db;

	public FileDiskCache(Context ctx) {
		super(ctx, DB_NAME, null, DB_VERSION);
		db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (" + KEY + " TEXT PRIMARY KEY, " + PATH + " TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * Moves the file stored for the key to the given file
	 * @return boolean true if the key's file still exists and the given file now holds it
	 */
	public boolean getFile(File file, String key) {
		Cursor c = db.query(TABLE, new String[] { PATH }, KEY + " = ?", new String[] { key }, null, null, null);
		try {
			if(!c.moveToFirst()) {
				return false;
			}
			File stored = new File(c.getString(0));
			if(!stored.exists() || !stored.renameTo(file)) {
				return false;
			}
		} finally {
			c.close();
		}
		put(key, file);
		return true;
	}

	/** Records the file under the key */
	public void put(String key, File file) {
		ContentValues values = new ContentValues();
		values.put(KEY, key);
		values.put(PATH, file.getAbsolutePath());
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
