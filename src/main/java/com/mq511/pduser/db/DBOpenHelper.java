/*
 * Opens the app's SQLite database through one static helper built on the application context at
 * version 1, and defines the t_history_search schema. The first getInstace call forces an open so
 * that onCreate or onUpgrade runs before callers query. An upgrade drops and recreates the table,
 * discarding stored history. release closes the helper, so the next getInstace builds a fresh one.
 */
package com.mq511.pduser.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.SysConstants;
import com.mq511.pduser.tools.LogUtils;

public class DBOpenHelper extends SQLiteOpenHelper {

	private static DBOpenHelper mDBHelper = null;

	private DBOpenHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, dbName, factory, version);
	}

	private DBOpenHelper(Context context) {
		// 创建名称为pddriver.db的数据库而且版本号为1
		this(context, SysConstants.DATABASE_NAME, null, 1);
	}

	public static DBOpenHelper getInstace() {
		if (mDBHelper == null) {
			mDBHelper = new DBOpenHelper(MyApplication.getInstance());
			try {
				// Opening for writing here runs table creation or upgrade at once; if that throws,
				// a read-only open is tried instead.
				mDBHelper.getWritableDatabase();
			} catch (Exception e) {
				mDBHelper.getReadableDatabase();
			}
		}
		return mDBHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	/**
	 * 创建数据表
	 * 
	 * @param db
	 */
	private void createTables(SQLiteDatabase db) {
		LogUtils.i("pduser", "创建数据库");
		try {
			LogUtils.i("pduser", "创建：历史搜索记录数据表");
			db.execSQL("CREATE TABLE IF NOT EXISTS t_history_search(searchId  integer not null,address varchar,longitude varchar,latitude varchar)"); 
			
		} catch (Exception e) {
			e.printStackTrace();
			MyApplication.getInstance().release();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtils.i("pduser", "更新数据库");
		MyApplication.getInstance().setLoadGuide(true);
		// 删除旧表后重新创建
		try {
			db.execSQL("DROP TABLE IF EXISTS t_history_search");
			LogUtils.i("pduser", "创建：历史搜索记录数据表");
			db.execSQL("CREATE TABLE IF NOT EXISTS t_history_search(searchId  integer not null,address varchar,longitude varchar,latitude varchar)");
			
		} catch (Exception e) {
			e.printStackTrace();
			release();
			MyApplication.getInstance().release();
		}
	}

	/** 释放DB对象的资源 */
	public void release() {
		if (mDBHelper != null) {
			mDBHelper.close();
			mDBHelper = null;
		}
	}
}
