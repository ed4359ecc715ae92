/*
 * Builds the home screen: a two-page view pager whose tab labels recolour on selection, a grid of
 * default filter categories read from a stored JSON preference, an ad image taken from stored ad
 * JSON, and a drop-down location menu. onAttach supplies the context and FragmentActivity, then
 * onCreateView finds the views (createView) and wires adapters and listeners (initView). onResume
 * builds the location menu and resets the tabs and the category choice. The current location, city
 * id and category are shared through the ApplicationGlobal application object. One click listener
 * dispatches every button by view id.
 */
package com.privotix.travel.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privotix.travel.R;
import com.privotix.travel.adapter.DefaultFilterAdapter;
import com.privotix.travel.adapter.HomeViewPagerAdapter;
import com.privotix.travel.adapter.LocationGVAdapter;
import com.privotix.travel.async.AsyncImageDownloader;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.common.Constants;
import com.privotix.travel.database.DBTravel;
import com.privotix.travel.http.client.ServiceResponse;
import com.privotix.travel.listener.DefaultFilterListener;
import com.privotix.travel.model.FilterCategoryModel;
import com.privotix.travel.model.LocationModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen fragment. It uses the Context passed to the constructor, or the activity it is
 * attached to, for resources, preferences and the database, and it needs its host to be a
 * FragmentActivity.
 */
public class HomeActivity extends Fragment {

	private LinearLayout llLocationMenuArea;

	private RelativeLayout rlLocationBtn;

	/**
	 * A single instance serves every clickable view, including the change-location button inside
	 * the location menu, which is wired in initLocationMenu.
	 */
	private HomeActivityListener listener;

	/**
	 * Inflated once in initLocationMenu and then reused; it is shown by adding it to
	 * llLocationMenuArea and hidden by removing it again.
	 */
	private View locationMenu;

	private GridView locationGridView;

	private TextView tvLocationButton;

	private ImageView ivLocationDropDown;

	private ImageView ivSearchIcon;

	private DBTravel dbTravel;

	/**
	 * Comes from ApplicationGlobal, or from the stored preference when that value is empty.
	 */
	private String currLocation;

	private TextView currentLoc;

	private ApplicationGlobal appGlobal;

	/**
	 * Set in onAttach; initView needs its support fragment manager for the pager adapter.
	 */
	private FragmentActivity fragmentActivity;

	private HomeViewPagerAdapter homePagerAdapter;

	private LocationGVAdapter cityAdapter;

	private ViewPager homeViewPager;

	private ImageView ivMoreFilter;

	private ImageView ivAds;

	private TextView placeTab;

	private TextView roadTab;

	private GridView defaultFilterGridView;

	/**
	 * The same list instance backs both the grid adapter and the item-click listener.
	 */
	private List<FilterCategoryModel> defaultFilterList;
	private DefaultFilterAdapter defaultfilterAdapter;
	private DefaultFilterListener defaultFilterListener;

	private Context context;

	private View homeLayout;

	private RelativeLayout rlChangeLocationButton;

	/**
	 * These hold the values of the last entry read in initAds and are passed to AdsActivity as
	 * extras.
	 */
	private String adsBaseImageUrl;
	private String adsSubImageUrl;
	private String adsDesc;

	/**
	 * onAttach replaces this context with the host activity, so the value given here lasts only
	 * until the fragment is attached.
	 */
	public HomeActivity(Context context) {

		this.context = context;

	}

	public HomeActivity() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		homeLayout = inflater.inflate(R.layout.activity_home, container, false);
		CommonMethods.showProcess(getString(R.string.alert_please_wait), false, context);
		// createView must run first, because initView attaches listeners and adapters to the view
		// fields it fills.
		createView();
		initView();
		CommonMethods.hideProcess(context);
		return homeLayout;
	}

	private void createView() {
		defaultFilterGridView = (GridView) homeLayout.findViewById(R.id.gv_filter);
		homeViewPager = (ViewPager) homeLayout.findViewById(R.id.home_pager);
		placeTab = (TextView) homeLayout.findViewById(R.id.tv_tourist_place_tab);
		roadTab = (TextView) homeLayout.findViewById(R.id.tv_road_map_tab);
		tvLocationButton = (TextView) homeLayout.findViewById(R.id.tv_location_button);
		ivAds = (ImageView) homeLayout.findViewById(R.id.iv_ads);
		ivMoreFilter = (ImageView) homeLayout.findViewById(R.id.iv_more_filter);
		ivSearchIcon = (ImageView) homeLayout.findViewById(R.id.iv_search);
		ivLocationDropDown = (ImageView) homeLayout.findViewById(R.id.iv_drop_down);
		llLocationMenuArea = (LinearLayout) homeLayout.findViewById(R.id.ll_location_menu);
		rlLocationBtn = (RelativeLayout) homeLayout.findViewById(R.id.rl_location_btn);
	}

	private void initView() {
		dbTravel = new DBTravel(context);
		listener = new HomeActivityListener();
		// appGlobal has to be assigned before getDefaultFilterList runs, because that method
		// stores the first category in it.
		appGlobal = (ApplicationGlobal) context.getApplicationContext();
		initAds();
		placeTab.setOnClickListener(listener);
		roadTab.setOnClickListener(listener);
		ivMoreFilter.setOnClickListener(listener);
		rlLocationBtn.setOnClickListener(listener);
		tvLocationButton.setOnClickListener(listener);
		ivSearchIcon.setOnClickListener(listener);
		ivAds.setOnClickListener(listener);
		defaultFilterList = getDefaultFilterList();
		// A new pager adapter replaces the one built in onAttach, so fragmentActivity must already
		// be set.
		homePagerAdapter = new HomeViewPagerAdapter(fragmentActivity.getSupportFragmentManager(), context);
		homeViewPager.setAdapter(homePagerAdapter);
		defaultfilterAdapter = new DefaultFilterAdapter(context, defaultFilterList);
		defaultFilterListener = new DefaultFilterListener(context, defaultFilterList);
		defaultFilterGridView.setAdapter(defaultfilterAdapter);
		defaultFilterGridView.setOnItemClickListener(defaultFilterListener);

		homeViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Page 0 is the tourist-place tab and any other page is the road-map tab, matching
				// the indexes that the click handler passes to setCurrentItem.
				if (position == 0) {

					placeTab.setTextColor(context.getResources().getColor(R.color.tv_tab_selected));
					roadTab.setTextColor(context.getResources().getColor(R.color.tv_tab_idle));
				} else {

					placeTab.setTextColor(context.getResources().getColor(R.color.tv_tab_idle));
					roadTab.setTextColor(context.getResources().getColor(R.color.tv_tab_selected));
				}
			}
		});
	}

	private class HomeActivityListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_road_map_tab) {
				homeViewPager.setCurrentItem(1);

			} else if (v.getId() == R.id.tv_tourist_place_tab) {
				homeViewPager.setCurrentItem(0);

			} else if (v.getId() == R.id.iv_more_filter) {

				Intent intent = new Intent(context, MoreFilterActivity.class);
				startActivity(intent);

			} else if (v.getId() == R.id.rl_location_btn || v.getId() == R.id.tv_location_button) {
				// isShown is true only while the menu is attached to the area, so a click opens it
				// when it was removed and closes it otherwise; locationMenu is created in onResume
				// through initLocationMenu.
				if (!locationMenu.isShown()) {
					ShowLocationDialog();
				} else {
					hideLocationDialog();
				}

			} else if (v.getId() == R.id.iv_search) {
				Intent intent = new Intent(context, SearchActivity.class);
				startActivity(intent);
			} else if (v.getId() == R.id.iv_ads) {
				Intent intent = new Intent(context, AdsActivity.class);
				intent.putExtra(getString(R.string.ads_base_image_url), adsBaseImageUrl);
				intent.putExtra(getString(R.string.ads_sub_image_url), adsSubImageUrl);
				intent.putExtra(getString(R.string.ads_desc), adsDesc);
				startActivity(intent);
			} else if (v.getId() == R.id.rl_change_location) {
				Intent intent = new Intent(context, ChangeLocationActivity.class);

				startActivity(intent);
			}

		}
	}

	/**
	 * Resolves the current location, shows it on the button, stores its city id and fills the city
	 * grid from the database at once; when no cities are stored, it also calls the location web
	 * service, whose callback stores the results and refreshes the same grid later.
	 */
	public void initLocationMenu() {

		// Reusing the inflated view keeps a single menu instance across repeated onResume calls;
		// the lookups below still run each time.
		if (locationMenu == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			locationMenu = inflater.inflate(R.layout.dialog_location, null);

		}

		locationGridView = (GridView) locationMenu.findViewById(R.id.gv_all_cities);
		currentLoc = (TextView) locationMenu.findViewById(R.id.tv_current_location_value);
		rlChangeLocationButton = (RelativeLayout) locationMenu.findViewById(R.id.rl_change_location);
		rlChangeLocationButton.setOnClickListener(listener);
		currLocation = appGlobal.getCurrLocation();

		if (CommonMethods.isEmpty(currLocation)) {
			currLocation = CommonMethods.getPreferences(context, context.getString(R.string.preff_current_location));
		}
		tvLocationButton.setText(currLocation);
		// This may find no id while no cities are stored yet, which is why the callback looks it
		// up again.
		appGlobal.setCityId(dbTravel.fetchCityId(currLocation));
		List<String> cityList = dbTravel.fetchDropDownCityData(currLocation);

		// The && binds tighter than ||, so the service is called when the list is empty, or when a
		// location is known and the list is null.
		if ((!CommonMethods.isEmpty(currLocation) && cityList == null) || cityList.size() == 0) {

			final ServiceCallAsync locationServiceCall = new ServiceCallAsync(context, null,
					context.getResources().getString(R.string.url_location), "Get", new AsyncResponse() {

						@Override
						public void processFinish(Object output) {
							// Each city becomes one LocationModel carrying its province name, so a
							// province with three cities yields three models sharing that
							// province.
							ServiceResponse response = (ServiceResponse) output;
							String locationJson = response.getData();
							List<LocationModel> locationList = new ArrayList<LocationModel>();
							List<String> hotCityList = new ArrayList<String>();
							JSONObject object;
							try {
								// No data (no connection when sent) parses as an error, as below.
								object = new JSONObject(CommonMethods.trimToBlank(locationJson));
								// The response holds OtherCities, whose entries have ProvinceName
								// and a ProvinceCity array of CityName and CityId, and HotCities,
								// whose entries have CityName.
								JSONArray otherCityArray = object.getJSONArray("OtherCities");
								for (int i = 0; i < otherCityArray.length(); i++) {
									JSONObject provObject = otherCityArray.getJSONObject(i);
									JSONArray provinceArray = provObject.getJSONArray("ProvinceCity");

									for (int j = 0; j < provinceArray.length(); j++) {
										JSONObject cityObject = provinceArray.getJSONObject(j);
										LocationModel model = new LocationModel();
										model.setProvince(provObject.getString("ProvinceName"));
										model.setCity(cityObject.getString("CityName"));
										model.setCityId(cityObject.getString("CityId"));
										locationList.add(model);
									}
								}

								// get hot cities ...
								JSONArray hotCityArray = object.getJSONArray("HotCities");

								for (int k = 0; k < hotCityArray.length(); k++) {
									JSONObject hotcityObject = hotCityArray.getJSONObject(k);
									hotCityList.add(hotcityObject.getString("CityName"));

								}

							} catch (JSONException e) {
								// Parsing stops at the first error, and whatever was collected up
								// to that point is still stored below, which means empty lists if
								// nothing was parsed.
								e.printStackTrace();
							}

							// store data in sqlite...

							dbTravel.insertLocationdata(locationList);
							dbTravel.insertHotCityData(hotCityList);
							// The raw response text is saved even when parsing failed.
							CommonMethods.savePreferences(context,
									getResources().getString(R.string.preff_all_province_json), locationJson);
							// The current city's id can be looked up now; reload both lists with it.
							appGlobal.setCityId(dbTravel.fetchCityId(currLocation));
							// Notifies any receivers registered for this action after the city id
							// has been updated.
							context.sendBroadcast(new Intent("update_tp_rm"));
							// refresh the drop-down city list...
							List<String> cityList = dbTravel.fetchDropDownCityData(currLocation);
							// The adapter is normally already created by the code after this call,
							// because the callback arrives later; the null branch covers the other
							// case.
							if (cityAdapter == null) {
								cityAdapter = new LocationGVAdapter(context, cityList);
								locationGridView.setAdapter(cityAdapter);
							} else {
								cityAdapter.setLocationList(cityList);
								cityAdapter.notifyDataSetChanged();
							}

						}
					});
			locationServiceCall.execute();
		}

		// Runs straight away with the local list, which may be empty or null, before any service
		// answer arrives.
		if (cityAdapter == null) {
			cityAdapter = new LocationGVAdapter(context, cityList);
			locationGridView.setAdapter(cityAdapter);
		} else {
			cityAdapter.setLocationList(cityList);
			cityAdapter.notifyDataSetChanged();
		}
		currentLoc.setText(currLocation);
	}

	/**
	 * For each adsData entry, this overwrites the three ad fields and starts a download into the
	 * same ivAds view, so the last entry wins. Any failure, including a missing preference, is
	 * printed and leaves the fields as they were.
	 */
	private void initAds() {
		try {
			String adsJson = CommonMethods.getPreferences(context, getString(R.string.preff_ads_json)).toString();
			JSONObject jObject = new JSONObject(adsJson);
			JSONArray adsArray = jObject.getJSONArray("adsData");
			for (int i = 0; i < adsArray.length(); i++) {
				JSONObject adsObject = adsArray.getJSONObject(i);
				adsBaseImageUrl = adsObject.getString("AdsImage");
				adsSubImageUrl = adsObject.getString("AdsDescriptionImage");
				adsDesc = adsObject.getString("AdsDescription");

				AsyncImageDownloader imgLoader = new AsyncImageDownloader(context, adsBaseImageUrl, ivAds, true);
				imgLoader.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one model per Defaultcategory entry. The first entry's SubCategoryId becomes both the
	 * first default and the current category, with the default type. An empty array leaves
	 * appGlobal untouched, and a parse error returns the models read so far.
	 */
	private List<FilterCategoryModel> getDefaultFilterList() {
		String filterJson = CommonMethods.getPreferences(context, context.getString(R.string.preff_filter_json));
		JSONArray array;
		List<FilterCategoryModel> subcatList = new ArrayList<FilterCategoryModel>();
		try {
			array = new JSONObject(filterJson).getJSONArray("Defaultcategory");

			for (int i = 0; i < array.length(); i++) {
				JSONObject categoryObject = array.getJSONObject(i);
				FilterCategoryModel model = new FilterCategoryModel();
				model.setCategoryName(categoryObject.getString("SubCategoryName"));
				model.setcategoryImage(categoryObject.getString("SubCategoryImage"));
				model.setCategoryId(categoryObject.getString("SubCategoryId"));
				subcatList.add(model);
				if (i == 0) {
					// onResume restores the current category to this stored value.
					appGlobal.setFirstDefaultCategoryId(categoryObject.getString("SubCategoryId"));
					appGlobal.setCategoryId(categoryObject.getString("SubCategoryId"));
					appGlobal.setCategoryType(Constants.CATEGORY_DEFAULT);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return subcatList;
	}

	/**
	 * bringToFront draws the menu over its siblings, and the arrow flips up to mark the open
	 * state.
	 */
	public void ShowLocationDialog() {
		ivLocationDropDown.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
		llLocationMenuArea.addView(locationMenu);
		llLocationMenuArea.bringToFront();
		Animation slideDown = AnimationUtils.loadAnimation(context, R.anim.location_dialog_down);
		locationMenu.startAnimation(slideDown);

	}

	/**
	 * Waits 200 ms, starts the slide-up, then removes the menu 400 ms later, so the menu stays
	 * attached for about 600 ms after the call and isShown stays true until then.
	 */
	public void hideLocationDialog() {

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.location_dialog_up);
				locationMenu.startAnimation(slideUp);
				// The removal delay below uses the same 400 ms.
				slideUp.setDuration(400L);
				// remove the menu once the slide-up animation has finished
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						llLocationMenuArea.removeView(locationMenu);

						ivLocationDropDown.setImageDrawable(context.getResources().getDrawable(R.drawable.drop_down_icon));
					}

				}, 400L);

			}

		}, 200);

	}

	/**
	 * Each resume starts with the menu closed and the arrow down (removeView does nothing if the
	 * menu is absent), the tab colours set for page 0, the category reset to the first default,
	 * and the pager given its adapter again.
	 */
	@Override
	public void onResume() {
		initLocationMenu();
		llLocationMenuArea.removeView(locationMenu);
		ivLocationDropDown.setImageDrawable(context.getResources().getDrawable(R.drawable.drop_down_icon));
		placeTab.setTextColor(context.getResources().getColor(R.color.tv_tab_selected));
		roadTab.setTextColor(context.getResources().getColor(R.color.tv_tab_idle));
		appGlobal.setCategoryId(appGlobal.getFirstDefaultCategoryId());
		appGlobal.setCategoryType(Constants.CATEGORY_DEFAULT);
		homeViewPager.setAdapter(homePagerAdapter);

		// Uses the same fallback as initLocationMenu: the global location first, then the stored
		// preference.
		if (!CommonMethods.isEmpty(appGlobal.getCurrLocation())) {
			tvLocationButton.setText(appGlobal.getCurrLocation());
		} else {
			tvLocationButton
					.setText(CommonMethods.getPreferences(context, context.getString(R.string.preff_current_location)));
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Runs before onCreateView, so on first attach the pager does not exist yet and only the
	 * adapter is built; on a later attach, an existing pager is given the new adapter.
	 */
	@Override
	public void onAttach(Activity activity) {
		// The system re-creates this fragment through the no-argument constructor, so the context
		// comes from the host here.
		context = activity;
		fragmentActivity = (FragmentActivity) activity;
		homePagerAdapter = new HomeViewPagerAdapter(fragmentActivity.getSupportFragmentManager(), context);
		if (homeViewPager != null) {
			homeViewPager.setAdapter(homePagerAdapter);
		}
		super.onAttach(activity);
	}

}
