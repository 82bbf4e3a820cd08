/*
 * Plain holder for one place on the map. setAll fills the text fields and the popularity count,
 * setLat sets the position, and callers read the public fields directly.
 */
package com.example.cchv1.utils;

import com.amap.api.maps2d.model.LatLng;

//地图上的一个景点
public class PlacesClass {
	public String Name;
	public String Info;
	public String Important;
	public int PeopleLike;
	public LatLng PlaceLat;

	public void setAll(String name, String info, String important, int peopleLike) {
		Name = name;
		Info = info;
		Important = important;
		PeopleLike = peopleLike;
	}

	public void setLat(LatLng lat) {
		PlaceLat = lat;
	}
}
