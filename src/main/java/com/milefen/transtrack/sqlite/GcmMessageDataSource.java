/*
 * Stores, deletes and reads two kinds of pushed notifications in the SQLite database built by
 * MySQLiteHelper: plain messages, and alerts that carry location and device fields. A caller must
 * call open() before any other method, because every insert, delete and query goes through the
 * database field that open() fills; close() releases it through the helper. Reads return rows
 * newest first by id and map each cursor row to a model object by column position, so the
 * projection arrays and the mapping methods must stay in the same order.
 */
package com.milefen.transtrack.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.milefen.transtrack.model.FcmAlert;
import com.milefen.transtrack.model.FcmMessage;

import java.util.ArrayList;
import java.util.List;

public class GcmMessageDataSource {
	private static final String tag="GcmMessageDataSource";
	  private SQLiteDatabase database;
	  private MySQLiteHelper dbHelper;
	  /**
	   * Projection for message reads; this order, not the table's creation order, fixes the
	   * indexes cursorToGcmMessage reads (0 id, 1 date_time, 2 message, 3 title, 4 sender).
	   */
	  private String[] allColumns = { MySQLiteHelper.COLUMN_ID,MySQLiteHelper.COLUMN_DATETIME, 
			  MySQLiteHelper.COLUMN_MESSAGE, MySQLiteHelper.COLUMN_TITLE,MySQLiteHelper.COLUMN_SENDER };
	  /**
	   * Projection for alert reads; cursorToGcmMessageAlert reads indexes 0 to 11 in exactly this
	   * order, so adding or moving a column here means changing that method too.
	   */
	  private String[] allColumnsAlerts = { MySQLiteHelper.COLUMN_ALERT_ID,MySQLiteHelper.COLUMN_MESSAGE,
			  MySQLiteHelper.COLUMN_TITLE,MySQLiteHelper.COLUMN_DATETIME,
			   MySQLiteHelper.COLUMN_SENDER,
			   MySQLiteHelper.COLUMN_LATLONG,
			   MySQLiteHelper.COLUMN_ICON,
			   MySQLiteHelper.COLUMN_SPEED,
			   MySQLiteHelper.COLUMN_DName,MySQLiteHelper.COLUMN_HILIGHT,   MySQLiteHelper.COLUMN_ADDRESS, MySQLiteHelper.COLUMN_DID };


	  public GcmMessageDataSource(Context context) {
	    dbHelper = new MySQLiteHelper(context);
	  }

	  public void open() throws SQLException 
	  {
	    dbHelper.onOpen(database);
	    // Opens the database file, or creates it and runs MySQLiteHelper.onCreate on first use; it
	    // throws if the file cannot be opened.
	    database = dbHelper.getWritableDatabase();
	  }

	  public void close() 
	  {
	    dbHelper.close();
	  }

	  public void save(String datetime,String message, String sender,String title)
	  {
		  
	    ContentValues values = new ContentValues();
	    values.put(MySQLiteHelper.COLUMN_DATETIME, datetime);
	    values.put(MySQLiteHelper.COLUMN_MESSAGE, message);
	    values.put(MySQLiteHelper.COLUMN_SENDER, sender);
	    values.put(MySQLiteHelper.COLUMN_TITLE, title);
	    // The id column is left out so SQLite assigns the next autoincrement value.
	    database.insert(MySQLiteHelper.TABLE_GCM_MESSAGE, null,
	        values);
	    
	  }
 
	  
	  public void saveAlert(String message,String title,String datetime,String sender,
			String latlong, String icon,String speed,String dname, String hilight,String address,String did)
	  {
		  
	    ContentValues values = new ContentValues();
	    values.put(MySQLiteHelper.COLUMN_MESSAGE, message);
	    values.put(MySQLiteHelper.COLUMN_TITLE, title);
	    values.put(MySQLiteHelper.COLUMN_DATETIME, datetime);
	    values.put(MySQLiteHelper.COLUMN_SENDER, sender);
	    values.put(MySQLiteHelper.COLUMN_LATLONG, latlong);
	    values.put(MySQLiteHelper.COLUMN_ICON, icon);
	    values.put(MySQLiteHelper.COLUMN_SPEED, speed);
	    values.put(MySQLiteHelper.COLUMN_DName, dname);
	    values.put(MySQLiteHelper.COLUMN_HILIGHT, hilight);
	    values.put(MySQLiteHelper.COLUMN_ADDRESS, address);
		 values.put(MySQLiteHelper.COLUMN_DID, did);
	    
	    // Each field is stored as TEXT as given, and a null argument is stored as SQL NULL.
	    database.insert(MySQLiteHelper.TABLE_ALERT, null,values);
	    Log.e(tag, "Alert Saved Succesfully");
	    
	  }
	  public void deleteall()
	  {
		 
          // A null where clause deletes every row of the message table and leaves the alert table
          // untouched.
          database.delete(MySQLiteHelper.TABLE_GCM_MESSAGE, null,
	        null);
	    
	  }
	  
	  public void deleteallAlert()
	  {
		 
          database.delete(MySQLiteHelper.TABLE_ALERT, null,
	        null);
	    
	  }
	  public void delete(String beforeDate)
	  {
		  Log.i(tag,"delete:beforeDate:"+beforeDate);
          // datetime() normalizes the stored text, which is then compared as text with the bound
          // argument, so beforeDate should be in the YYYY-MM-DD HH:MM:SS form; rows whose stored
          // value datetime() cannot parse yield NULL and are kept.
          database.delete(MySQLiteHelper.TABLE_GCM_MESSAGE, " datetime("+MySQLiteHelper.COLUMN_DATETIME+") < ?", new String[] { String.valueOf(beforeDate) });

	    
	  }

	  public void deleteAlert(String beforeDate)
	  {
		  Log.i(tag,"delete:beforeDate:"+beforeDate);
          database.delete(MySQLiteHelper.TABLE_ALERT, " datetime("+MySQLiteHelper.COLUMN_DATETIME+") < ?", new String[] { String.valueOf(beforeDate) });

	    
	  }

	  public void deletemsg(int id)
	  {
		  Log.i(tag,"delete:message:"+id);
          // The int id is joined straight into the clause, so no binding is needed; an id with no
          // matching row deletes nothing.
          database.delete(MySQLiteHelper.TABLE_GCM_MESSAGE, MySQLiteHelper.COLUMN_ID + "=" + id, null);

	    
	  }

	  public void deletemsgalert(int id)
	  {
		  Log.i(tag,"delete:message:"+id);
          // COLUMN_ID and COLUMN_ALERT_ID are both "id", so this matches the alert table's key.
          database.delete(MySQLiteHelper.TABLE_ALERT, MySQLiteHelper.COLUMN_ID + "=" + id, null);

	    
	  }

	  public List<FcmMessage> get(String no)
	  {
	    List<FcmMessage> gcmMessages = new ArrayList<FcmMessage>();

	    // Ordering by id descending returns the newest inserted rows first; no is the LIMIT text,
	    // so "20" yields at most the 20 latest messages and null yields all of them.
	    Cursor cursor = database.query(MySQLiteHelper.TABLE_GCM_MESSAGE,
	        allColumns, null, null, null, null,  MySQLiteHelper.COLUMN_ID + " DESC", no);

	    // On an empty result the cursor is already after the last row, so the loop is skipped and
	    // an empty list is returned.
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	FcmMessage comment = cursorToGcmMessage(cursor);
	      gcmMessages.add(comment);
	      cursor.moveToNext();
	    }
	    // make sure to close the cursor
	    cursor.close();
	    return gcmMessages;
	  }


	  public List<FcmAlert> getAlert(String no)
	  {
	    List<FcmAlert> gcmMessages = new ArrayList<FcmAlert>();

	    // Uses the same newest-first ordering and LIMIT handling as get(), applied to the alert
	    // table.
	    Cursor cursor = database.query(MySQLiteHelper.TABLE_ALERT,
	        allColumnsAlerts, null, null, null, null,  MySQLiteHelper.COLUMN_ALERT_ID + " DESC", no);

	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	FcmAlert comment = cursorToGcmMessageAlert(cursor);
	      gcmMessages.add(comment);
	      cursor.moveToNext();
	    }
	    // make sure to close the cursor
	    cursor.close();
	    return gcmMessages;
	  }
	  
	  /**
	   * Reads by fixed position, so it gives correct fields only for cursors built with
	   * allColumns.
	   */
	  private FcmMessage cursorToGcmMessage(Cursor cursor) 
	  {
		  FcmMessage gcmMessage = new FcmMessage();
		  gcmMessage.setId(cursor.getInt(0));
		  gcmMessage.setDateTime(cursor.getString(1));
		  gcmMessage.setMessage(cursor.getString(2));
		  gcmMessage.setTitle(cursor.getString(3));
		  gcmMessage.setSender(cursor.getString(4));
	    return gcmMessage;
	  }

	  /**
	   * Reads by fixed position, so it gives correct fields only for cursors built with
	   * allColumnsAlerts.
	   */
	  private FcmAlert cursorToGcmMessageAlert(Cursor cursor)
	  {
		  FcmAlert gcmalert = new FcmAlert();
		  gcmalert.setId(cursor.getInt(0));
		  gcmalert.setMessage(cursor.getString(1));
		  gcmalert.setTitle(cursor.getString(2));
		  gcmalert.setDateTime(cursor.getString(3));
		  gcmalert.setSender(cursor.getString(4));
		  gcmalert.setLatlong(cursor.getString(5));
		  gcmalert.setIcon(cursor.getString(6));
		  gcmalert.setSpeed(cursor.getString(7));
		  gcmalert.setDname(cursor.getString(8));
		  gcmalert.setHilight(cursor.getString(9));
		  gcmalert.setAddress(cursor.getString(10));
		  gcmalert.setDid(cursor.getString(11));
	    return gcmalert;
	  }
}
