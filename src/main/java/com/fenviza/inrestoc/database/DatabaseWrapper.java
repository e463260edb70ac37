/*
 * A process-wide singleton around the helper's database that the rest of the code uses to insert,
 * update, delete and query the app tables. The first getInstance call builds the helper, which
 * creates the tables. It then opens the connections that are kept in static fields for every later
 * call. Each bulk insert runs in one transaction, so a batch is stored whole or not at all.
 * Calling dropTables and then createTables empties the store.
 */
package com.fenviza.inrestoc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DatabaseWrapper {
	private static SQLiteDatabase mWritableDB;
	private static SQLiteDatabase mReadableDB;
	private static DatabaseHelper mDatabaseHelper;
	private static DatabaseWrapper mDatabaseWrapper;
	private String TAG = DatabaseWrapper.class.getName();
	
	private DatabaseWrapper(Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
		mWritableDB = mDatabaseHelper.getWritableDatabase();
		mReadableDB = mDatabaseHelper.getReadableDatabase();
	}
	
	/**
	 * Synchronized so two threads calling at once cannot build two helpers; any context passed
	 * after the first call is ignored.
	 */
	public static synchronized DatabaseWrapper getInstance(Context context) {
		if (mDatabaseWrapper == null) {
			mDatabaseWrapper = new DatabaseWrapper(context);
		}
		return mDatabaseWrapper;

	}
	
	
	/**
	 * Returns null for an empty array. All rows share one transaction: if any insert throws, none
	 * are kept, and every id in the returned array is -1.
	 */
	public long[] bulkInsert(String table, ContentValues[] mValues) {
		long[] rowIDs = null;
		if (mValues.length > 0) {
			rowIDs = new long[mValues.length];
			mWritableDB.beginTransaction();
			try {
				for (int i = 0; i < mValues.length; i++) {
					rowIDs[i] = insert(table, mValues[i]);
				}
				mWritableDB.setTransactionSuccessful();
			} catch (SQLException sql) {
				Log.i(TAG, "Exception in insert ::::: " + sql.getMessage());
				java.util.Arrays.fill(rowIDs, -1);
			} finally {
				mWritableDB.endTransaction();
			}
		}
		return rowIDs;
	}

	/**
	 * Works like bulkInsert, but each row replaces any existing row with the same primary key, and
	 * empty input returns null. On an SQLException the whole batch is rolled back and the
	 * exception is only logged.
	 */
	public long[] bulkInsertOrReplace(String table, ContentValues[] mValues) {
		long[] rowIDs = null;
		if (mValues.length > 0) {
			rowIDs = new long[mValues.length];
			mWritableDB.beginTransaction();
			try {
				for (int i = 0; i < mValues.length; i++) {
					rowIDs[i] = insertorreplace(table,
							mValues[i].getAsString("vLocalId"), mValues[i]);
				}
				mWritableDB.setTransactionSuccessful();
			} catch (SQLException sql) {
				Log.i(TAG, "Exception in insert ::::: " + sql.getMessage());
			} finally {
				mWritableDB.endTransaction();
			}
		}
		return rowIDs;
	}
	
	public long insert(String table, ContentValues mValues) {
		// insertOrThrow raises SQLException on a constraint failure, and that exception is what
		// lets bulkInsert roll back the whole batch.
		return mWritableDB.insertOrThrow(table, null, mValues);
	}

	public long insertorreplace(String table, String nullColumnHack,
			ContentValues mValues) {
		return mWritableDB.insertWithOnConflict(table, nullColumnHack, mValues,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public int update(String table, ContentValues mValues, String whereClause,
			String[] whereArgs) {
		return mWritableDB.update(table, mValues, whereClause, whereArgs);
	}

	public long delete(String table, String selection, String[] selectionArgs) {
		return mWritableDB.delete(table, selection, selectionArgs);
	}

	public Cursor query(String table, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return mWritableDB.query(table, projection, selection, selectionArgs,
				null, null, sortOrder);
	}


	public Cursor query(String table, String[] projection, String selection,
			String[] selectionArgs, String sortOrder, String groupby) {
		return mWritableDB.query(table, projection, selection, selectionArgs,
				groupby, null, sortOrder);
	}
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return mWritableDB.rawQuery(sql,selectionArgs);
	}

	public long insertOrUpdate(String table, ContentValues mValues,
			String whereClause, String[] whereArgs) {
		long result = update(table, mValues, whereClause, whereArgs);
		// update returns the number of matched rows, so the result is a row count when rows
		// matched and a new rowid otherwise; for example, two matching rows give 2, and none gives
		// the inserted row's id.
		if (result == 0)
			result = mWritableDB.insertOrThrow(table, null, mValues);
		return result;
	}
	public int getCartCount(){
		// Counts cart rows with a positive quantity, not the sum of the quantities: two items with
		// quantities 3 and 1 give 2.
		String countQuery = "SELECT  * FROM menucart_table where iQuantity > 0";

		Cursor cursor = mReadableDB.rawQuery(countQuery, null);
		int cnt = cursor.getCount();
		cursor.close();
		return cnt;
	}


	/**
	 * clears all data from the database
	 */
	public void dropTables() {
		// Tables are dropped rather than emptied, so createTables must run before the next insert
		// or query on them.
		mWritableDB.execSQL("DROP TABLE IF EXISTS customer_table");
		mWritableDB.execSQL("DROP TABLE IF EXISTS menucart_table");
		mWritableDB.execSQL("DROP TABLE IF EXISTS deliveryaddress_table");
		mWritableDB.execSQL("DROP TABLE IF EXISTS billing_table");
		mWritableDB.execSQL("DROP TABLE IF EXISTS menuAddOns_table");
		mWritableDB.execSQL("DROP TABLE IF EXISTS menuCustomizations_table");
		mWritableDB.execSQL("DROP TABLE IF EXISTS custItems_table");
	}

	public void createTables()
	{
		// Does nothing until getInstance has built the helper and opened the writable database.
		if (mDatabaseHelper != null && mWritableDB != null) {
			mDatabaseHelper.createTables(mWritableDB);
		}
	}
}
