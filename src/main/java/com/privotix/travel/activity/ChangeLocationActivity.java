/*
 * Lets the user pick a city from a sectioned list, jump to a province through an A to Z side
 * index, or search for a city by name. initView builds topLocationList with three fixed entries
 * (current location, recent searches, hot locations) and then one entry per province parsed from a
 * JSON string in preferences, and hands the list to TopLocationAdapter. A search swaps a one-row
 * adapter into the same ListView, and deleting text in the search box swaps the full adapter back.
 * The alphabet index scrolls the list by comparing each letter with the first character of a
 * province tag.
 */
package com.privotix.travel.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.travel.R;
import com.privotix.travel.adapter.TopLocationAdapter;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.database.DBTravel;
import com.privotix.travel.listener.ProvinceCityLVListener;
import com.privotix.travel.model.ChangeLocationModel;
import com.privotix.travel.model.ProvinceCityModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeLocationActivity extends Activity {
	
	private TextView tvTitle;
	private ListView lvTopLocation , lvAlphabets;
	private EditText etSearchbar;
	private ImageView ivCloseActivity;
	/**
	 * Indexes 0 to 2 hold the fixed sections and provinces start at index 3; the alphabet listener
	 * depends on this layout.
	 */
	private List<ChangeLocationModel> topLocationList ;
	/**
	 * Source for recent cities, hot locations and the full city list used by search.
	 */
	private DBTravel dbTravel ;
	
	private TopLocationAdapter topLocationAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_location);
		
		createView();
		initView();
		
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	
	private void createView() {
		
		lvTopLocation = (ListView) findViewById(R.id.lv_top_location);
		lvAlphabets = (ListView) findViewById(R.id.lv_alphabets);
		ivCloseActivity = (ImageView) findViewById(R.id.iv_close_location_activity);
		etSearchbar = (EditText) findViewById(R.id.et_search_location);
		tvTitle = (TextView) findViewById(R.id.tv_change_loc_page_title);
	}

	private void initView() {
		
		dbTravel = new DBTravel(this);
		topLocationList = new ArrayList<ChangeLocationModel>();
		
		String currLocation = CommonMethods.getPreferences(this, getResources().getString(R.string.preff_current_location) );
		// The title reads the change-location string, a hyphen and the stored current city.
		tvTitle.setText(getString(R.string.change_location_title)+"-"+currLocation);
		
		// The list must be filled before the adapter is built here, since the adapter receives it
		// at construction.
		prepareTopLocationList();
		prepareProvinceLocationList();
		
		topLocationAdapter = new TopLocationAdapter(this, topLocationList);
		lvTopLocation.setAdapter(topLocationAdapter);
		
		List<String> alphabetsList = prepareAlphabetsList(); 
		ArrayAdapter<String> aplphabetAdapter = new ArrayAdapter<String>(this, R.layout.alphabets_text_view, alphabetsList);
		lvAlphabets.setAdapter(aplphabetAdapter);
		
		lvAlphabets.setOnItemClickListener(new alphabetsClickListener());
		
		etSearchbar.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count is the number of characters just inserted, so 0 means a deletion; any
				// deletion, not only clearing the box, restores the full list after a search has
				// narrowed it.
				if(count == 0) 
					lvTopLocation.setAdapter(topLocationAdapter);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		etSearchbar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is handled; returning false for other actions
				// or an empty box lets the editor apply its default behaviour.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					
					List<String> cityList = dbTravel.fetchAllCityData();
					
					// The emptiness check also keeps substring(0, 1) from failing on an empty
					// string.
					if(!CommonMethods.isEmpty(v.getText().toString())){
						
						// Upper-cases only the first letter so the lookup matches stored names
						// exactly. For example, "paris" becomes "Paris", and a single "p" becomes
						// "P" because substring(1) is empty. The rest is kept as typed, so "pARIS"
						// becomes "PARIS".
						String searchedCity = v.getText().toString().substring(0,1).toUpperCase()+v.getText().toString().substring(1);
						
						// contains is an exact, case-sensitive match, so partial names are not
						// found.
						if(cityList.contains(searchedCity)) {
							
							List<String> newCityList = new ArrayList<String>();
							newCityList.add(searchedCity);
							ArrayAdapter<String> searchAdapter = new ArrayAdapter<String>(ChangeLocationActivity.this, R.layout.province_city_text_view, newCityList);
							lvTopLocation.setAdapter(searchAdapter);
							// This class sets an item click listener on lvTopLocation only here,
							// for the single search-result row.
							lvTopLocation.setOnItemClickListener(new ProvinceCityLVListener(ChangeLocationActivity.this));
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						} else {
							Toast.makeText(ChangeLocationActivity.this, "No City found", Toast.LENGTH_SHORT).show();
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							return true;
						}
						return true;
					}
				}
				return false;
			}
		});

		ivCloseActivity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChangeLocationActivity.this.finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		});
	}
	
	/**
	 * Scrolls to the first province whose tag starts with the tapped letter and briefly shows the
	 * letter as a centred toast.
	 */
	private class alphabetsClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			TextView tvAlpha = (TextView) view;
			Toast toast = Toast.makeText(ChangeLocationActivity.this, tvAlpha.getText(), Toast.LENGTH_SHORT)  ;
			toast.setGravity( Gravity.CENTER , 0 , 0);
			toast.show();
			
			// Starts at 3 to skip the fixed sections. Example: with provinces tagged "A…", "B…"
			// and "C…" at indexes 3, 4 and 5, tapping B selects row 4. If no tag matches, the
			// error toast fires at the last index, and with no provinces the loop never runs and
			// nothing is reported.
			for(int i = 3 ; i < topLocationList.size() ; i++) {
				ChangeLocationModel model =  topLocationList.get(i);
				// The comparison is case-sensitive against the upper-case letter shown in the
				// index.
				if(tvAlpha.getText().toString().equals(Character.toString(model.getProvinceTag().charAt(0)))) {
					lvTopLocation.setSelection(i);
					break;
				} else{
					if(i == topLocationList.size()-1 ){
						Toast errorToast = Toast.makeText(ChangeLocationActivity.this, "Province not found", Toast.LENGTH_SHORT)  ;
						errorToast.setGravity( Gravity.CENTER , 0 , 0);
						errorToast.show();
					}
				}
			}

			// Cancels the letter toast after 550 ms, so it disappears sooner than its LENGTH_SHORT
			// duration.
			Handler handler = new Handler();
		    handler.postDelayed(new Runnable() {
		    	@Override
		    	public void run() {
		    		toast.cancel();
		       }
		    }, 550);
		}
	}

	/**
	 * Builds one single-letter string per character, A to Z, for the side index.
	 */
	private List<String> prepareAlphabetsList(){
		
		String alphabets = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		List<String> list = new ArrayList<String>();
		for(int i=0 ; i < alphabets.length() ; i++) {
			list.add(alphabets.charAt(i)+"");
		}
		
		return list;
	}
	
	/**
	 * Expects an "OtherCities" array whose objects carry ProvinceName, ProvinceTag and a
	 * ProvinceCity array of objects with CityName and CityId.
	 */
	private void prepareTopLocationList() {
		
		ChangeLocationModel modelCurrentLocation = new ChangeLocationModel();
		List<String> currentLoc = new ArrayList<String>();
		// The current-location section holds just the one city stored in preferences.
		currentLoc.add(CommonMethods.getPreferences(this, getResources().getString(R.string.preff_current_location) ));
		modelCurrentLocation.setListTitle(getResources().getString(R.string.current_location_title));
		modelCurrentLocation.setCityList(currentLoc);
		
		ChangeLocationModel modelRecentlySearch = new ChangeLocationModel();
		modelRecentlySearch.setListTitle(getResources().getString(R.string.recent_location_title));
		modelRecentlySearch.setCityList(dbTravel.fetchRecentCity());
		
		ChangeLocationModel hotCityModel = new ChangeLocationModel();
		hotCityModel.setListTitle(getResources().getString(R.string.hot_location_title));
		hotCityModel.setCityList(dbTravel.fetchHotLocation());
		
		topLocationList.add(modelCurrentLocation);
		topLocationList.add(modelRecentlySearch);
		topLocationList.add(hotCityModel);
		
		String locationJson = CommonMethods.getPreferences(this, getResources().getString(R.string.preff_all_province_json));
	
			// On a JSONException the stack trace is printed and parsing stops. Provinces added
			// before the failure stay in the list, the one being parsed is dropped, and the three
			// fixed sections are kept because they were added before the try.
			try {
				JSONObject object = new JSONObject(locationJson);
				JSONArray provinceArray = object.getJSONArray("OtherCities");
				
				for(int i = 0 ; i < provinceArray.length() ; i++) {
					
					ChangeLocationModel modelProvince = new ChangeLocationModel();
					List<ProvinceCityModel> provinceCityList = new ArrayList<ProvinceCityModel>();
		
					JSONObject provObject = provinceArray.getJSONObject(i);
					String provinceName = provObject.getString("ProvinceName");
					String provinceTag = provObject.getString("ProvinceTag");
					JSONArray cityArray = provObject.getJSONArray("ProvinceCity");
					for(int j = 0 ; j < cityArray.length() ; j++) {
						
						JSONObject cityObject = cityArray.getJSONObject(j);
						ProvinceCityModel cityModel = new ProvinceCityModel();
						cityModel.setCityName(cityObject.getString("CityName"));
						cityModel.setCityId(cityObject.getString("CityId"));
						provinceCityList.add(cityModel);
					}
					
					modelProvince.setListTitle(provinceName);
					modelProvince.setProvinceTag(provinceTag);
					modelProvince.setProvinceCityList(provinceCityList);
					topLocationList.add(modelProvince);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
	}
	
	private void prepareProvinceLocationList() {

	}

	
}
