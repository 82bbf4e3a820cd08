// Stand-in for AMap's search SDK: a bus route answer, which the app never asks for.
package com.amap.api.services.route;

public class BusRouteResult {
}
