/*
 * Sets up the app's local SQLite store of seven tables: customer, delivery address, menu cart,
 * billing, add-ons, customizations and customization items. The one-argument constructor builds
 * the tables itself. It opens the database file directly and runs CREATE TABLE IF NOT EXISTS
 * statements, so onCreate has nothing to do. A version change drops every table and recreates it
 * empty, discarding stored rows.
 */
package com.fenviza.inrestoc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	// DB info
	private static final int DATABASE_VERSION = 6;
	private static final String DATABASE_NAME = "FenviZaC";

	/**
	 * Passes its arguments straight to SQLiteOpenHelper and, unlike the one-argument constructor,
	 * creates no tables.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public DatabaseHelper(Context context) {
		super(context.getApplicationContext(), DATABASE_NAME, null,
				DATABASE_VERSION);

		// Tables are created here instead of in onCreate
		SQLiteDatabase db = context.getApplicationContext()
				.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);

		// Every statement is CREATE TABLE IF NOT EXISTS, so running this on each construction
		// leaves existing tables and their rows untouched.
		createTables(db);
		// Closes only this direct handle; the helper opens its own connection later through
		// getWritableDatabase or getReadableDatabase.
		db.close();
	}

	/**
	 * Left empty because the constructor has already created the tables by the time the helper
	 * first opens the database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping before recreating discards every stored row whatever oldVersion and newVersion
		// are; for example, a device on version 5 opening with version 6 ends up with seven empty
		// tables.
		db.execSQL("DROP TABLE IF EXISTS customer_table");
		db.execSQL("DROP TABLE IF EXISTS deliveryaddress_table");
		db.execSQL("DROP TABLE IF EXISTS menucart_table");
		db.execSQL("DROP TABLE IF EXISTS billing_table");
		db.execSQL("DROP TABLE IF EXISTS menuAddOns_table");
		db.execSQL("DROP TABLE IF EXISTS menuCustomizations_table");
		db.execSQL("DROP TABLE IF EXISTS custItems_table");


		db.execSQL(SQL_CREATE_CUSTOMER_TABLE);
		db.execSQL(SQL_CREATE_DELIVERY_ADDRESS);
		db.execSQL(SQL_CREATE_MENU_CART);
		db.execSQL(SQL_CREATE_ORDER_BILLING);
		db.execSQL(SQL_CREATE_MENU_ADDONS);
		db.execSQL(SQL_CREATE_MENU_CUSTOMIZATION);
		db.execSQL(SQL_CREATE_CUSTOMIZATION_ITEMS);

	}

	/**
	 * SQL to create the required database tables.
	 */
	private static final String SQL_CREATE_CUSTOMER_TABLE = "CREATE TABLE IF NOT EXISTS customer_table ('vID' VARCHAR,'vUserName' VARCHAR, 'vPhoneNumber' VARCHAR ,'vCustomerName' VARCHAR ,'iBirthdate' INTEGER , 'iAnniversary' INTEGER,'vDisplayPicPath' VARCHAR)";

	private static final String SQL_CREATE_DELIVERY_ADDRESS = "CREATE TABLE IF NOT EXISTS deliveryaddress_table ('vName' VARCHAR, 'vPincode' VARCHAR ,'vAddress' VARCHAR ,'vID' VARCHAR,'vLandmark' VARCHAR , 'vCity' VARCHAR, 'vState' VARCHAR, 'vPhonenumber' VARCHAR, 'iSet' INTEGER)";

	/**
	 * vID is the primary key, so each cart item id can appear at most once; inserting a duplicate
	 * through insertOrThrow raises an SQLException.
	 */
	private static final String SQL_CREATE_MENU_CART = "CREATE TABLE IF NOT EXISTS menucart_table ('vTitle' VARCHAR, 'vDescription' VARCHAR ,'vID' VARCHAR PRIMARY KEY,'iCost' INTEGER , 'iQuantity' INTEGER,'iMinQuantity' INTEGER, 'isOrdered' INTEGER,'iPosItemId' VARCHAR, 'iPosCode' INTEGER,'iPosUom' VARCHAR)";


	//Query to create billing table
	private static final String SQL_CREATE_ORDER_BILLING = "CREATE TABLE IF NOT EXISTS billing_table ('vName' VARCHAR ,'iValue' INTEGER )";

	//Query to create  addons
	private static final String SQL_CREATE_MENU_ADDONS = "CREATE TABLE IF NOT EXISTS menuAddOns_table ('vMenuId' VARCHAR ,'vItemId' VARCHAR PRIMARY KEY , 'vMenuitem' VARCHAR ,'iQuantity' INTEGER,'iCost' INTEGER, 'vCtgName' VARCHAR, 'iMin' INTEGER, 'iMax' INTEGER )";

	//Query to create toppings and variants
	private static final String SQL_CREATE_MENU_CUSTOMIZATION = "CREATE TABLE IF NOT EXISTS menuCustomizations_table ('vMenuId' VARCHAR ,'vItemId' VARCHAR PRIMARY KEY, 'vMenuitem' VARCHAR ,'iQuantity' INTEGER,'iCost' INTEGER,'bMandatory' INTEGER,'iSelect' INTEGER)";

	//Query to create customization items
	private static final String SQL_CREATE_CUSTOMIZATION_ITEMS = "CREATE TABLE IF NOT EXISTS custItems_table ('vMenuId' VARCHAR , 'vCustId' VARCHAR ,'vItemId' VARCHAR PRIMARY KEY , 'vMenuitem' VARCHAR ,'iQuantity' INTEGER,'iCost' INTEGER)";



	/**
	 * No statement refers to another table, so the order is free, and calling this again has no
	 * effect on tables that already exist.
	 */
	public void createTables(SQLiteDatabase db)
	{
		db.execSQL(SQL_CREATE_CUSTOMER_TABLE);
		db.execSQL(SQL_CREATE_MENU_CART);
		db.execSQL(SQL_CREATE_DELIVERY_ADDRESS);
		db.execSQL(SQL_CREATE_ORDER_BILLING);
		db.execSQL(SQL_CREATE_MENU_ADDONS);
		db.execSQL(SQL_CREATE_MENU_CUSTOMIZATION);
		db.execSQL(SQL_CREATE_CUSTOMIZATION_ITEMS);

	}

}
