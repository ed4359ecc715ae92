/*
 * Reads and writes the location, recent_location and hot_location tables through the handle that
 * DBManager opens. Every public method except deleteLocationData calls open at the start and close
 * before returning, so each call is its own session and the handle is closed between calls.
 * deleteLocationData needs a caller that has already opened the handle. City lookups return names
 * or a city id from the location table, and insertLocationdata replaces that table wholesale. A
 * recent city is added only if it is not already stored, and one row is dropped first once more
 * than five are stored.
 */
package com.privotix.travel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.privotix.travel.model.LocationModel;

import java.util.ArrayList;
import java.util.List;

public class DBTravel extends DBManager {
	private Context context;

	public DBTravel(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Deletes every row first, so the table ends up holding only the given list; an empty list
	 * leaves it empty.
	 */
	public void insertLocationdata(List<LocationModel> locationList) {
		open();
		deleteLocationData();
		for (LocationModel model : locationList) {
			ContentValues cv = new ContentValues();

			cv.put("province", model.getProvince());
			cv.put("city", model.getCity());
			cv.put("city_id", model.getCityId());

			database.insert(TABLE_LOCATION, null, cv);
		}

		close();

	}

	/**
	 * Makes no open call of its own, so the shared handle must already be open, as it is inside
	 * insertLocationdata.
	 */
	public void deleteLocationData() {

		database.delete(TABLE_LOCATION, null, null);

	}

	/**
	 * Works in two steps: it finds the province of the given city, then returns every city in that
	 * province, the given one included. If several rows match the city, the last row's province
	 * wins. If none match, provinceName stays null, and String.valueOf turns it into the text
	 * "null" for the second query. That query then matches only rows whose province is that text.
	 */
	public List<String> fetchDropDownCityData(String cityName) {
		Log.e("DB city - ", "" + cityName);
		open();
		String provinceName = null;
		List<String> cityList = new ArrayList<String>();
		try {
			Cursor cursorCity = database.query(TABLE_LOCATION, null, "city = ?",
					new String[] { String.valueOf(cityName) }, null, null, null);
			if (cursorCity.moveToFirst()) {
				while (!cursorCity.isAfterLast()) {
					provinceName = cursorCity.getString(cursorCity
							.getColumnIndex("province"));
					cursorCity.moveToNext();
				}
			}
			cursorCity.close();
			Log.e("DB province - ", "" + provinceName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Cursor cursor = database.query(TABLE_LOCATION, null, "province = ?",
				new String[] { String.valueOf(provinceName) }, null, null, null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				cityList.add(cursor.getString(cursor.getColumnIndex("city")));
				Log.e("DB province city- ", "" + cursor.getString(cursor.getColumnIndex("city")));
				cursor.moveToNext();
			}
		}
		cursor.close();

		close();
		return cityList;
	}



	/**
	 * Cities come back in the order the query returns them; a null provinceName is sent as the
	 * text "null".
	 */
	public List<String> fetchAllProvinceCityData(String provinceName) {
		open();

		List<String> cityList = new ArrayList<String>();
		Cursor cursor = database.query(TABLE_LOCATION, null, "province = ?",
				new String[] { String.valueOf(provinceName) }, null, null, null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				cityList.add(cursor.getString(cursor.getColumnIndex("city")));
				cursor.moveToNext();
			}
		}
		cursor.close();

		close();
		return cityList;
	}

	public List<String> fetchAllCityData() {
		open();

		List<String> cityList = new ArrayList<String>();
		Cursor cursor = database.query(TABLE_LOCATION, null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				cityList.add(cursor.getString(cursor.getColumnIndex("city")));
				cursor.moveToNext();
			}
		}
		cursor.close();

		close();
		return cityList;
	}

	/**
	 * Trimming runs only when six or more rows already exist, and it removes one row: the first
	 * that the unordered query returns. For example, with six stored cities one row goes and the
	 * new city is added, leaving six. The repeat check uses the list read before the deletion, so
	 * a city that was just deleted is not added back.
	 */
	public void insertRecentCity(String city) {
		List<String> recentListfromDB = fetchRecentCity();
		if (recentListfromDB.size() > 5) {
			open();
			// Drop the oldest stored city
			Cursor cursor = database.query(TABLE_RECENT_LOCATION, null, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				// The id is matched as a quoted text literal; SQLite converts it to a number to
				// compare it with the integer column.
				long row = database.delete(TABLE_RECENT_LOCATION, "id=" + "'" + id + "'", null);
				Log.e("row deleted = " , "true " + row);
			}
			cursor.close();
			close();
		}
		
		if (!recentListfromDB.contains(city)) {
			open();
			ContentValues cv = new ContentValues();

			cv.put("recent_city", city);
			database.insert(TABLE_RECENT_LOCATION, null, cv);
			close();
		}

	}

	public List<String> fetchRecentCity() {
		open();

		List<String> recentLocationList = new ArrayList<String>();
		Cursor cursor = database.query(TABLE_RECENT_LOCATION, null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				recentLocationList.add(cursor.getString(cursor.getColumnIndex("recent_city")));
				cursor.moveToNext();
			}
		}
		cursor.close();

		close();
		return recentLocationList;
	}
	
	/**
	 * Appends without clearing or checking for repeats, so each call adds to the rows already
	 * stored.
	 */
	public void insertHotCityData(List<String> cityList){
		open();
		for (String city : cityList) {
			ContentValues cv = new ContentValues();
			cv.put("hot_city", city);
			database.insert(TABLE_HOT_LOCATION, null, cv);
		}
		close();
	}
	
	public List<String> fetchHotLocation() {
		open();
		List<String> hotCityList = new ArrayList<String>();
		Cursor cursor = database.query(TABLE_HOT_LOCATION, null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				hotCityList.add(cursor.getString(cursor.getColumnIndex("hot_city")));
				cursor.moveToNext();
			}
		}
		cursor.close();

		close();
		return hotCityList;
	}
	
	/**
	 * When several rows share the city name, the id of the last row read is returned; when none
	 * match, null is returned.
	 */
	public String fetchCityId(String cityName) {
		open();
		String cityId = null;
		
		Cursor cursor = database.query(TABLE_LOCATION, null, "city = ?",
				new String[] { String.valueOf(cityName) }, null, null, null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				cityId = cursor.getString(cursor.getColumnIndex("city_id"));
				cursor.moveToNext();
			}
		}
		cursor.close();

		close();
		return cityId;
	}
	

}
