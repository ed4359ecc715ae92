/*
 * Groups the lists of shows, tourist places, help posts and road maps that make up one set of
 * search results, each exposed through a getter and a setter.
 */
package com.privotix.travel.model;

import java.util.List;

public class SearchActivityParentListModel {
	
	/**
	 * Each list is stored by reference. A list that was never set is returned as null rather than
	 * empty.
	 */
	List<ShowModel> showList;
	List<TouristPlaceModel> tpList;
	List<HelpModel> helpList;
	List<RoadMapModel> rmList;
	
	
	public List<ShowModel> getShowList() {
		return showList;
	}
	public void setShowList(List<ShowModel> showList) {
		this.showList = showList;
	}
	public List<HelpModel> getHelpList() {
		return helpList;
	}
	public void setHelpList(List<HelpModel> helpList) {
		this.helpList = helpList;
	}
	public List<TouristPlaceModel> getTpList() {
		return tpList;
	}
	public void setTpList(List<TouristPlaceModel> tpList) {
		this.tpList = tpList;
	}
	public List<RoadMapModel> getRmList() {
		return rmList;
	}
	public void setRmList(List<RoadMapModel> rmList) {
		this.rmList = rmList;
	}
}
