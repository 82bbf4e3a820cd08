/*
 * Posts the car position as lat and lng form fields to the spot service, parses the reply's JSON
 * "spots" array into Spot objects and publishes them as the static spots_res. getSpotId looks up a
 * spot's id by name in that shared result. SendRequest fills a fresh SpotsRes and assigns it only
 * after every item parses, so a failed request or a malformed item leaves the previous result in
 * place.
 */
package com.example.cchv1.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

//地图景点数据：向景点服务器发送汽车位置，取回附近的景点
public class MapData {
	public static class Spot {
		public String id;
		public String name;
		public String type;
		public int hot;
		public String Imty;
		public double spotLocX;
		public double spotLocY;
	}

	public static class SpotsRes {
		public int num;
		public List<Spot> SpotRes = new ArrayList<Spot>();
	}

	/**
	 * Starts as an empty result, so lookups find nothing before the first successful fetch.
	 */
	public static SpotsRes spots_res = new SpotsRes();

	public void SendRequest(String lat, String lng) throws Exception {
		ArrayList<NameValuePair> data_list = new ArrayList<NameValuePair>();
		data_list.add(new BasicNameValuePair("lat", lat));
		data_list.add(new BasicNameValuePair("lng", lng));
		HttpEntity entity = MyHttpClient.post("spots.example", "interfaceclass/web/front3/interface/spots.php",
				new ArrayList<NameValuePair>(), data_list);
		if (entity == null) {
			throw new IOException("spot request failed");
		}
		JSONArray spots = new JSONObject(EntityUtils.toString(entity, "UTF-8")).getJSONArray("spots");
		SpotsRes res = new SpotsRes();
		for (int i = 0; i < spots.length(); i++) {
			JSONObject item = spots.getJSONObject(i);
			Spot spot = new Spot();
			spot.id = item.getString("id");
			spot.name = item.getString("name");
			spot.type = item.getString("type");
			spot.hot = item.getInt("hot");
			// The reply's "grade" value is kept in Imty.
			spot.Imty = item.getString("grade");
			spot.spotLocX = item.getDouble("lat");
			spot.spotLocY = item.getDouble("lng");
			res.SpotRes.add(spot);
		}
		// num always equals the list size, because it is set after the loop.
		res.num = res.SpotRes.size();
		spots_res = res;
	}

	/**
	 * With duplicate names the first matching spot wins. With no match the method returns an empty
	 * string.
	 */
	public String getSpotId(String title) {
		for (Spot spot : spots_res.SpotRes) {
			if (spot.name.equals(title)) {
				return spot.id;
			}
		}
		return "";
	}
}
