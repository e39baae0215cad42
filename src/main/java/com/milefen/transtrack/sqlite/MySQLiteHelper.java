/*
 * Defines the SQLite schema for the notifications database: the table and column names shared with
 * GcmMessageDataSource, and the SQL that creates a message table and an alert table.
 * SQLiteOpenHelper calls onCreate once, when the database file does not exist yet, and calls
 * onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
package com.milefen.transtrack.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {
	   private String TAG="MySQLiteHelper";
	  public static final String TABLE_GCM_MESSAGE = "tbl_gcm_message";
	  public static final String TABLE_ALERT = "tbl_alert";
	  
	  public static final String COLUMN_DATETIME = "date_time";
	  public static final String COLUMN_ID = "id";
	  /**
	   * Same name as COLUMN_ID, so either constant addresses the key of both tables.
	   */
	  public static final String COLUMN_ALERT_ID = "id";
	  public static final String COLUMN_MESSAGE = "message";
	  public static final String COLUMN_SENDER = "sender";
	  public static final String COLUMN_TITLE = "title";
      public static final String COLUMN_LATLONG = "latlong";
	  public static final String COLUMN_ICON = "icon";
	  public static final String COLUMN_SPEED = "speed";
	  public static final String COLUMN_DName= "dname";
	  public static final String COLUMN_HILIGHT= "hilight";

	  public static final String COLUMN_ADDRESS= "address";
	  public static final String COLUMN_DID= "did";
	  
	  
	  private static final String DATABASE_NAME = "gcmmessage.db";
	

	  /**
	   * Declares the columns as id, message, date_time, sender, title; reads select them through
	   * an explicit projection, so this order need not match the read order.
	   */
	  private static final String DATABASE_CREATE = "create table "
	      + TABLE_GCM_MESSAGE + "(" + COLUMN_ID
	      + " INTEGER primary key autoincrement, " + COLUMN_MESSAGE+ " TEXT ," 
	      + COLUMN_DATETIME+ " TEXT,"
	      + COLUMN_SENDER+ " TEXT,"
	      +COLUMN_TITLE+ " TEXT"
	     
	      + ");";
	  
	  private static final String DATABASE_CREATE_ALERT = "create table "
			  + TABLE_ALERT + "(" + COLUMN_ALERT_ID
			  + " INTEGER primary key autoincrement, " + COLUMN_MESSAGE+ " TEXT ,"
			  + COLUMN_TITLE+ " TEXT,"
			  + COLUMN_DATETIME+ " TEXT,"
			  + COLUMN_SENDER+ " TEXT,"
			  + COLUMN_LATLONG+ " TEXT,"
			  +COLUMN_ICON+ " TEXT,"
			  +COLUMN_SPEED+ " TEXT,"
			  +COLUMN_DName+ " TEXT,"
			  +COLUMN_HILIGHT+ " TEXT,"

			  +COLUMN_ADDRESS+ " TEXT,"
			  +COLUMN_DID+ " TEXT"
			  + ");";

	  /**
	   * Raising this number makes onUpgrade run on existing installs, which drops both tables and
	   * loses every stored message and alert.
	   */
	  private static final int DATABASE_VERSION = 1;

	  public MySQLiteHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  }

	  @Override
	  public void onCreate(SQLiteDatabase database)
	  {
	    // Both tables are created in the one onCreate call, which the helper runs inside a
	    // transaction.
	    database.execSQL(DATABASE_CREATE);
	    Log.e(TAG, "DATABASE_CREATE_ALERT  "+DATABASE_CREATE_ALERT);
	    database.execSQL(DATABASE_CREATE_ALERT);
	  }

	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Log.w(MySQLiteHelper.class.getName(),
	        "Upgrading database from version " + oldVersion + " to "
	            + newVersion + ", which will destroy all old data");
	    // IF EXISTS keeps the drop from failing when a table is absent; onCreate then rebuilds
	    // both tables empty.
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_GCM_MESSAGE);
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALERT);
	    onCreate(db);
	  }

	}
