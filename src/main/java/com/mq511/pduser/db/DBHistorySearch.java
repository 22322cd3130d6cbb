/*
 * Stores and reads search-history rows in t_history_search, each holding a searchId, an address
 * and longitude/latitude text. Every method gets its database from the shared DBOpenHelper, which
 * creates the table. Writes turn an item into columns through getContentValues, and reads turn
 * each cursor row back into an item through cursorToObject. Reads sort by searchId, highest first,
 * and return an empty list when a query fails.
 */
package com.mq511.pduser.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mq511.pduser.db.item.HistorySearchItem;
import com.mq511.pduser.tools.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DBHistorySearch {

	private static DBHistorySearch mInstance = null;

	private DBHistorySearch(){}
	
	public static DBHistorySearch getInstace(){
		if(mInstance==null){
			mInstance = new DBHistorySearch();
		}
		return mInstance;
	}
	
	/**
	 * 历史搜索记录表记录数
	 * @return -1:表示查询记录数出错;大于-1:表示查询成功，数值就是记录数
	 */
	public int getCount() {
		int mCount=-1;
		try {
			SQLiteDatabase db = DBOpenHelper.getInstace().getReadableDatabase();
			Cursor cr = db.rawQuery(
					"select count(*) from " + 
								  "t_history_search", null);
			// count(*) always yields one row, so an empty table gives 0; -1 is returned only when
			// an exception was caught.
			if (cr != null) {
				if (cr.moveToFirst()) {
					mCount = cr.getInt(0);
					cr.close();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LogUtils.e("pduser","获取历史搜索记录表记录数失败！");
		}
		return mCount;
	}
	
	/** 向历史搜索记录表中添加一条记录 */
	public boolean insert(HistorySearchItem aItem) {
		// A null item writes nothing and returns false; for a non-null item the result is true
		// even if the insert raised, because that error is only logged.
		if (aItem != null) {
			SQLiteDatabase db = DBOpenHelper.getInstace().getWritableDatabase();
			try {
				db.insert("t_history_search", null, getContentValues(aItem));
			} catch (Exception e) {
				LogUtils.e("pduser","添加某条记录出错");
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	/** 向历史搜索记录表中批量添加记录 */
	public boolean insert(List<HistorySearchItem> aItems) {
		SQLiteDatabase db = DBOpenHelper.getInstace().getWritableDatabase();
		if (aItems != null) {
			try {
				// All rows go in one transaction: if any insert throws, e.g. on a null element
				// reaching getContentValues, setTransactionSuccessful is skipped and
				// endTransaction in finally rolls back the whole batch.
				db.beginTransaction();
				for (HistorySearchItem aItem : aItems) {
					db.insert("t_history_search", null, getContentValues(aItem));
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtils.e("pduser","历史搜索记录表，批量插入出错");
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			return true;
		}
		return false;
	}

	/** 从历史搜索记录表中删除某条记录 */
	public boolean deleteItem(int searchId) {
		try {
			SQLiteDatabase db = DBOpenHelper.getInstace().getWritableDatabase();
			// The table has no unique key on searchId, so every row sharing this id is removed,
			// and true means at least one row went.
			int nR = db.delete("t_history_search", "searchId = " + searchId,null);
			if (nR > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("pduser","删除历史搜索记录表某条记录失败！");
			return false;
		}
		return false;
	}
	
	/** 删除历史搜索记录表所有记录 */
	public boolean deleteAll() {
		try {
			SQLiteDatabase db = DBOpenHelper.getInstace().getWritableDatabase();
			int nR = db.delete("t_history_search", null,null);
			// An already empty table deletes 0 rows and so returns false, the same result as a
			// caught failure.
			if (nR > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("pduser","删除历史搜索记录表所有记录失败！");
			return false;
		}
		return false;
	}
	
	/** 按searchId倒序获取最多count条记录 */
	public ArrayList<HistorySearchItem> getAllByCount(int count){
		SQLiteDatabase db = DBOpenHelper.getInstace().getReadableDatabase();
		ArrayList<HistorySearchItem> arrData = new ArrayList<HistorySearchItem>();
		try {
			String orderBy = "searchId desc";
			// count becomes the LIMIT clause, so with 8 rows and count 5 the rows with the five
			// highest searchIds come back.
			Cursor cursor = db.query("t_history_search",HistorySearchItem.fields, null, null, null, null, orderBy,String.valueOf(count));
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (; !cursor.isAfterLast(); cursor.moveToNext()) {
						HistorySearchItem aItem = cursorToObject(cursor);
						arrData.add(aItem);
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("pduser","获取历史搜索记录表所有数据失败！");
		}
		return arrData;
	}
	
	/** 获取历史搜索记录表所有记录 */
	public ArrayList<HistorySearchItem> getAll() {
		SQLiteDatabase db = DBOpenHelper.getInstace().getReadableDatabase();
		ArrayList<HistorySearchItem> arrData = new ArrayList<HistorySearchItem>();
		try {
			String orderBy = "searchId desc";
			Cursor cursor = db.query("t_history_search",HistorySearchItem.fields, null, null, null, null, orderBy);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (; !cursor.isAfterLast(); cursor.moveToNext()) {
						HistorySearchItem aItem = cursorToObject(cursor);
						arrData.add(aItem);
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("pduser","获取历史搜索记录表所有数据失败！");
		}
		return arrData;
	}
	
	/** 按地址关键字模糊查询，最多返回4条记录 */
	public ArrayList<HistorySearchItem> getAllByKeyWord(String keyWord){
		SQLiteDatabase db = DBOpenHelper.getInstace().getReadableDatabase();
		ArrayList<HistorySearchItem> arrData = new ArrayList<HistorySearchItem>();
		
		try {
			String  selection="address like ?";
			String orderBy = "searchId desc";
			// The keyword is wrapped for a substring match: "park" becomes "%park%", and a null
			// keyword becomes "%null%" by string concatenation; the fixed limit caps the result at
			// 4 rows.
			Cursor cursor = db.query("t_history_search",HistorySearchItem.fields, selection, new String[]{"%" + keyWord + "%"},
					null,null, orderBy,String.valueOf(4));
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (; !cursor.isAfterLast(); cursor.moveToNext()) {
						HistorySearchItem item = cursorToObject(cursor);
						arrData.add(item);
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("pduser","根据关键字搜索出列表失败！");
		}	
		return arrData;
	}
	
	/** ContentValues对象的内容根据HistorySearchItem对象的内容生成 */
	private ContentValues getContentValues(HistorySearchItem aItem) {
		ContentValues content = new ContentValues();
		
        // These keys must match the columns created in DBOpenHelper or the insert fails.
        content.put("searchId"	, 	aItem.getSearchId());
        content.put("address"		,	aItem.getAddress());
        content.put("longitude"	,	aItem.getLongitude());
        content.put("latitude"	,	aItem.getLatitude());
		
		return content;
	}

	/** Cursor的内容转换成对象 */
	private HistorySearchItem cursorToObject(Cursor cursor) {
		HistorySearchItem item = new HistorySearchItem();
		if (cursor != null) {
			// getColumnIndex gives -1 for a column missing from HistorySearchItem.fields, so all
			// four names must be among the queried fields.
			item.setSearchId(cursor.getInt(cursor.getColumnIndex("searchId")));
			item.setAddress(cursor.getString(cursor.getColumnIndex("address")));
			item.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
			item.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
		}
		return item;
	}
}
