package com.privotix.travel.model;

/**
 * One place of a road map; RoadMapModel holds a list of them.
 */
public class RoadMapPlaceModel {
}
