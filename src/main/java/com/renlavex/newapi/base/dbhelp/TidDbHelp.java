/*
 * Sets up the helper to open "tid.db" at version 1, with Tid as its only mapped class; the
 * constructor does not use DBFOLDER or DBPATH.
 */
package com.renlavex.newapi.base.dbhelp;

import android.content.Context;
import android.os.Environment;

import com.renlavex.babyworks.base.Tid;
import com.zenlenix.lk.ahibernate.util.MyDBHelper;

public class TidDbHelp extends MyDBHelper {

	public static final String DBFOLDER = "/databases/";
	public static final String DBNAME = "tid.db";
	private static final int DBVERSION = 1;

	private static final Class<?>[] clazz = { Tid.class };
	public static final String DBPATH = new StringBuilder(String.valueOf(Environment
			.getDataDirectory().getAbsolutePath())).append("/data/").toString();

	public TidDbHelp(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);
	}

}
