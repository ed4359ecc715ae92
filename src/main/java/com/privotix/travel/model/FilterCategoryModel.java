/*
 * Holds the id, name and picture of one filter category as Strings, with no checks, so ids are
 * compared as text.
 */
package com.privotix.travel.model;

/**
 * A filter category or sub category with its picture.
 */
public class FilterCategoryModel {

	String categoryId;
	String categoryName;
	String categoryImage;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * The image accessors are spelled with a lower-case "c" (getcategoryImage and
	 * setcategoryImage), so callers must use that exact spelling.
	 */
	public String getcategoryImage() {
		return categoryImage;
	}

	public void setcategoryImage(String categoryImage) {
		this.categoryImage = categoryImage;
	}
}
