// Stand-in for AMap's search SDK, whose route server can't be had here. A drive query is answered
// later on the main thread with one path of one step running straight from the start to the end.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;

		/**
		 * Only fromAndTo is kept; the AMap SDK sends mode, waypoints and avoid areas to shape the
		 * route.
		 */
		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}

	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		final OnRouteSearchListener target = listener;
		final FromAndTo fromAndTo = query.fromAndTo;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				DriveStep step = new DriveStep(Arrays.asList(fromAndTo.from, fromAndTo.to));
				DrivePath path = new DrivePath(Collections.singletonList(step));
				target.onDriveRouteSearched(new DriveRouteResult(Collections.singletonList(path), fromAndTo.to), 0);
			}
		});
	}
}
