/*
 * Stores the camera list in a SQLite table through SQLiteOpenHelper, one row per camera with its
 * address, login, ports and descriptive fields. The constructor opens the writable database at
 * once, and every later method reuses that handle. add, update and delete work on the
 * autoincrement row id, which add writes back into the camera as db_index. load_items reads each
 * row back into a new IPCam and hands it to IPCamList.LoadItemFromDB.
 */
package com.garnotro.DVRoid.datahandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class IPCamDB extends SQLiteOpenHelper
{
	private static final String DB_NAME = "IPCamList.db";
	private static final String DB_TABLE = "ipcam_list";
	/**
	 * Changing this version makes onUpgrade drop and recreate the table, discarding every stored
	 * camera.
	 */
	private static final int    DB_VERSION = 2;
	/**
	 * camer_id holds IPCam.index, not the row id. It and address are the only NOT NULL columns, so
	 * a camera with a null address cannot be inserted.
	 */
	private static final String DB_CREATE = "create table " +
											"ipcam_list (" +
											"_row_id integer primary key autoincrement, "+
											"camer_id integer not null, "+
											"protocol integer, "+
											"name text, "+
											"model text, "+
											"vendor text, "+
											"address text not null, "+
											"mac text, "+
											"userid text, "+
											"passwd text, "+
											"onvif_url text, "+
											"control_port integer, "+
											"stream_port integer, "+
											"wifi_exist integer"+
											");";


	private static final String FIELD_NAME_ROWID   = "_row_id";
	private static final String FIELD_NAME_CAM_ID  = "camer_id";
	private static final String FIELD_NAME_PROTOCOL= "protocol";
	private static final String FIELD_NAME_NAME    = "name";
	private static final String FIELD_NAME_MODEL   = "model";
	private static final String FIELD_NAME_VENDOR  = "vendor";
	private static final String FIELD_NAME_ADDRESS = "address";
	private static final String FIELD_NAME_MAC     = "mac";
	private static final String FIELD_NAME_ID      = "userid";
	private static final String FIELD_NAME_PASSWORD= "passwd";
	private static final String FIELD_NAME_ONVIF_URL = "onvif_url";
	private static final String FIELD_NAME_CONTROL_PORT = "control_port";
	private static final String FIELD_NAME_STREAM_PORT  = "stream_port";
	private static final String FIELD_NAME_WIFI_EXIST   = "wifi_exist";

	private SQLiteDatabase ipcam_db;

	public IPCamDB(Context context){
		super(context, DB_NAME, null, DB_VERSION);
		// Opening here runs onCreate or onUpgrade when needed, so constructing an IPCamDB touches
		// storage on the calling thread.
		ipcam_db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase _db)
	{
		_db.execSQL(DB_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion)
	{
		// There is no migration: any version change drops every row before the table is recreated.
		_db.execSQL("DROP TABLE IF EXISTS ipcam_list");
		onCreate(_db);
	}
	public void cleardb()
	{
		// Reuses the upgrade path to drop and recreate the table, which leaves it empty.
		onUpgrade(ipcam_db, 2, 2);
	}

	public long add(IPCam camera)
	{
		ContentValues listvalues = new ContentValues();
		listvalues.put(FIELD_NAME_NAME, camera.camera_name);
		listvalues.put(FIELD_NAME_ADDRESS, camera.address);
		listvalues.put(FIELD_NAME_PROTOCOL, camera.protocol);
		listvalues.put(FIELD_NAME_ID, camera.loginId);
		listvalues.put(FIELD_NAME_PASSWORD, camera.loginPasswd);
		listvalues.put(FIELD_NAME_CAM_ID, camera.index);
		listvalues.put(FIELD_NAME_ONVIF_URL, camera.onvif_url);
		listvalues.put(FIELD_NAME_MODEL, camera.model_name);
		listvalues.put(FIELD_NAME_VENDOR, camera.vendor_name);
		listvalues.put(FIELD_NAME_MAC, camera.mac);
		listvalues.put(FIELD_NAME_CONTROL_PORT, camera.control_port);
		listvalues.put(FIELD_NAME_STREAM_PORT, camera.stream_port);
		// Booleans are stored as 1 or 0, and load_items maps only 1 back to true.
		listvalues.put(FIELD_NAME_WIFI_EXIST, camera.wifi_exist ? 1 : 0);
		// insert returns the new row id, or -1 on failure, and the camera keeps that value either
		// way.
		camera.db_index = ipcam_db.insert(DB_TABLE, null, listvalues);
		return camera.db_index;
	}

	/**
	 * Returns true only when at least one row had this id.
	 */
	public boolean delete(long rowID)
	{
		return ipcam_db.delete(DB_TABLE, FIELD_NAME_ROWID + "=" + rowID, null) > 0;
	}

	/**
	 * rowID alone picks the row and camera.db_index is not consulted. Every column, camer_id
	 * included, is rewritten from camera.
	 */
	public boolean update(long rowID, IPCam camera)
	{
		ContentValues listvalues = new ContentValues();
		listvalues.put(FIELD_NAME_NAME, camera.camera_name);
		listvalues.put(FIELD_NAME_ADDRESS, camera.address);
		listvalues.put(FIELD_NAME_PROTOCOL, camera.protocol);
		listvalues.put(FIELD_NAME_ID, camera.loginId);
		listvalues.put(FIELD_NAME_PASSWORD, camera.loginPasswd);
		listvalues.put(FIELD_NAME_CAM_ID, camera.index);
		listvalues.put(FIELD_NAME_ONVIF_URL, camera.onvif_url);
		listvalues.put(FIELD_NAME_MODEL, camera.model_name);
		listvalues.put(FIELD_NAME_VENDOR, camera.vendor_name);
		listvalues.put(FIELD_NAME_MAC, camera.mac);
		listvalues.put(FIELD_NAME_CONTROL_PORT, camera.control_port);
		listvalues.put(FIELD_NAME_STREAM_PORT, camera.stream_port);
		listvalues.put(FIELD_NAME_WIFI_EXIST, camera.wifi_exist ? 1 : 0);
		return ipcam_db.update(DB_TABLE, listvalues, FIELD_NAME_ROWID + "=" + rowID, null) > 0;
	}

	public void load_items(IPCamList list)
	{
		// The reads below go by position, so this order must match their indices: row id at 0,
		// name at 1, and so on up to vendor at 13.
		String[] result_columns = new String[] { FIELD_NAME_ROWID, FIELD_NAME_NAME, FIELD_NAME_ADDRESS, FIELD_NAME_PROTOCOL,
				FIELD_NAME_ID, FIELD_NAME_PASSWORD, FIELD_NAME_CAM_ID, FIELD_NAME_ONVIF_URL,
				FIELD_NAME_MODEL, FIELD_NAME_MAC, FIELD_NAME_CONTROL_PORT, FIELD_NAME_STREAM_PORT,
				FIELD_NAME_WIFI_EXIST, FIELD_NAME_VENDOR };
		String where = null;
		String whereArgs[] = null;
		String order = null;

		Cursor cursor = ipcam_db.query(DB_TABLE, result_columns, where, whereArgs, null, null, order);

		if (cursor != null) {
			// On an empty table moveToFirst leaves the cursor after the last row, so the loop body
			// never runs.
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				IPCam cam = new IPCam();
				cam.db_index       = cursor.getLong(0);
				cam.camera_name    = cursor.getString(1);
				cam.address        = cursor.getString(2);
				cam.protocol       = cursor.getInt(3);
				cam.loginId      = cursor.getString(4);
				cam.loginPasswd  = cursor.getString(5);
				cam.index          = cursor.getInt(6);
				cam.onvif_url      = cursor.getString(7);
				cam.model_name     = cursor.getString(8);
				cam.mac            = cursor.getString(9);
				cam.control_port   = cursor.getInt(10);
				cam.stream_port    = cursor.getInt(11);
				cam.wifi_exist     = (cursor.getInt(12) == 1);
				cam.vendor_name  = cursor.getString(13);
				list.LoadItemFromDB(cam);
				cursor.moveToNext();
			}
			cursor.close();
		}
		else {
			Log.d("IPCAM_DB", "Error open cursor for load_items");
		}
	}

	public void dump()
	{
		// Vendor sits at position 9 here, unlike in load_items, but only positions 0, 2 and 6 are
		// read, and those hold the same columns in both arrays.
		String[] result_columns = new String[] { FIELD_NAME_ROWID, FIELD_NAME_NAME, FIELD_NAME_ADDRESS, FIELD_NAME_PROTOCOL,
				FIELD_NAME_ID, FIELD_NAME_PASSWORD, FIELD_NAME_CAM_ID, FIELD_NAME_ONVIF_URL,
				FIELD_NAME_MODEL,  FIELD_NAME_VENDOR, FIELD_NAME_MAC, FIELD_NAME_CONTROL_PORT, FIELD_NAME_STREAM_PORT, FIELD_NAME_WIFI_EXIST };
		String where = null;
		String whereArgs[] = null;
		String order = null;

		Cursor cursor = ipcam_db.query(DB_TABLE, result_columns, where, whereArgs, null, null, order);

		if (cursor != null) {
			Log.d("IPCAM_DB", "Start of  list");
			int i = 0;
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				Log.d("IPCAM_DB", "[" + i + "] : INDEX=" + cursor.getInt(6) + ", DB_INDEX=" + cursor.getLong(0) + ",  IP=" + cursor.getString(2));
				cursor.moveToNext();
				i++;
			}
			cursor.close();
		}
		else {
			Log.d("IPCAM_DB", "Error open cursor for DUMP");
		}
	}

}
