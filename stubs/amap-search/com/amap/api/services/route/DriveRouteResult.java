// Stand-in for AMap's search SDK: the answer to a drive query.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveRouteResult {
	private final List<DrivePath> paths;
	private final LatLonPoint targetPos;

	DriveRouteResult(List<DrivePath> paths, LatLonPoint targetPos) {
		this.paths = paths;
		this.targetPos = targetPos;
	}

	public List<DrivePath> getPaths() {
		return paths;
	}

	public LatLonPoint getTargetPos() {
		return targetPos;
	}
}
