package com.privotix.travel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.privotix.travel.R;
import com.privotix.travel.adapter.FilterCategoryAdapter;
import com.privotix.travel.adapter.FilterSubCategoryAdapter;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.model.CategoryModel;
import com.privotix.travel.model.FilterCategoryModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two-pane filter screen. Categories are shown in a list and the chosen category's subcategories
 * in a grid, both built from the filter JSON cached in preferences.
 */
public class MoreFilterActivity extends Activity
{
	private ListView lvCategory; // Category list view
	private GridView gvSubCategory; // Sub Category grid view
	private ImageView ivBackButton; // Back button
	
	private FilterCategoryAdapter categoryAdapter; // Category Adapter
	private FilterSubCategoryAdapter subCatAdapter; // sub category adapter
	private List<CategoryModel> filterList; // Filter list
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_filter);
		createView();  // Initialize View reference
		initView();    // Initialize View values
		overridePendingTransition(R.anim.right_in, R.anim.left_out);  // Animation
	}
	
	// Initialize view reference
	private void createView()
	{
		lvCategory = (ListView)findViewById(R.id.lv_filter_category);
		gvSubCategory = (GridView)findViewById(R.id.gv_filter_sub_category);
		ivBackButton = (ImageView)findViewById(R.id.iv_more_filter_back_icon);
	}
	
	// Initialize view values
	private void initView()
	{
		filterList = getFilterList(); // Category data
		// When the cached JSON fails to parse or holds no category, getFilterList returns an empty
		// list, and both panes stay empty.
		List<FilterCategoryModel> subCatList = filterList.isEmpty() ? new ArrayList<FilterCategoryModel>() : filterList.get(0).getSubCategoryList(); // First category's sub categories
		categoryAdapter = new FilterCategoryAdapter(MoreFilterActivity.this, filterList); // Category adapter
		subCatAdapter = new FilterSubCategoryAdapter(MoreFilterActivity.this, subCatList); // Sub category adapter
		
		lvCategory.setAdapter(categoryAdapter); // Set adapter
		gvSubCategory.setAdapter(subCatAdapter); // Set adapter
		
		// Back button handle
		ivBackButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		});
		
	}
	
	// Get category list
	private List<CategoryModel> getFilterList()
	{
		List<CategoryModel> filterList = new ArrayList<CategoryModel>();
		
		String filterJson = CommonMethods.getPreferences(MoreFilterActivity.this, getString(R.string.preff_filter_json)); // Filter json string
		
		try 
		{
			// The whole parse shares one try block. A malformed category or subcategory ends the
			// loop, and categories added before it are still returned.
			JSONObject mainObject = new JSONObject(filterJson);
			JSONArray categoryArray = mainObject.getJSONArray("Category");
			for(int i=0; i<categoryArray.length(); i++) // Category
			{
				JSONObject categoryObject = categoryArray.getJSONObject(i);
				CategoryModel model = new CategoryModel();
				List<FilterCategoryModel> subcatList = new ArrayList<FilterCategoryModel>();
				
				model.setCategoryid(categoryObject.getString("CategoryId"));
				model.setCategoryName(categoryObject.getString("CategoryName"));
				
				JSONArray subCatArray = categoryObject.getJSONArray("SubCategory");
				for(int j=0; j<subCatArray.length(); j++) // Sub Category
				{
					JSONObject subCatObject = subCatArray.getJSONObject(j);
					FilterCategoryModel subCatModel = new FilterCategoryModel();
					
					// Subcategory ids and names are stored through the same category setters of
					// FilterCategoryModel.
					subCatModel.setCategoryId(subCatObject.getString("SubCategoryId"));
					subCatModel.setCategoryName(subCatObject.getString("SubCategoryName"));
					subCatModel.setcategoryImage(subCatObject.getString("SubCategoryImage"));
					
					subcatList.add(subCatModel);
				}
				model.setSubCategoryList(subcatList); // Add sub category
				filterList.add(model);
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return filterList;
	}
	
	// Reset sub category data
	public void resetFilterSubCategory(CategoryModel model)
	{
		categoryAdapter.notifyDataSetChanged();
		subCatAdapter.setSubCatList(model.getSubCategoryList());
		subCatAdapter.notifyDataSetChanged();
	}
}
