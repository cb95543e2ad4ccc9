// Stand-in for the ahibernate library's MyDBHelper (a plain small replacement, written here).
package com.zenlenix.lk.ahibernate.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database and creates one table per entity class from its annotations; an upgrade
 * drops the tables and creates them again.
 */
public class MyDBHelper extends SQLiteOpenHelper {

	private Class<?>[] modelClasses;

	public MyDBHelper(Context context, String databaseName,
			CursorFactory factory, int databaseVersion, Class<?>[] modelClasses) {
		super(context, databaseName, factory, databaseVersion);
		this.modelClasses = modelClasses == null ? new Class<?>[0] : modelClasses;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> clazz : modelClasses) {
			db.execSQL(TableHelper.getCreateTableSql(clazz));
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> clazz : modelClasses) {
			db.execSQL(TableHelper.getDropTableSql(clazz));
		}
		onCreate(db);
	}
}
