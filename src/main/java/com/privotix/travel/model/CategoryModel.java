/*
 * Holds one category, with its name, its id and a list of FilterCategoryModel entries as
 * subcategories, through plain getters and setters.
 */
package com.privotix.travel.model;

import java.util.List;

public class CategoryModel {
	String categoryName;
	/**
	 * The list reference is stored and returned as given, so callers share and can change the same
	 * list.
	 */
	List<FilterCategoryModel> subCategoryList;
	String categoryid;
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public List<FilterCategoryModel> getSubCategoryList() {
		return subCategoryList;
	}
	public void setSubCategoryList(List<FilterCategoryModel> subCategoryList) {
		this.subCategoryList = subCategoryList;
	}
	public String getCategoryid() {
		return categoryid;
	}
	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}
	
}
