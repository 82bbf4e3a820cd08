/*
 * Shows a map fragment that fetches scenic spots in the background and draws them as colour-coded
 * markers, together with a draggable car marker. It also chains four driving-route searches from
 * one fixed start point and draws each result in red, and lets the user move the car by tapping
 * the map. Fetching runs on a thread pool and returns to the UI thread through the handler with
 * message 2. Car motion is driven by a Timer that posts message 1 every 10 ms. Car state is shared
 * with the rest of the app through the static fields Constants.NowCarPos, isClickCar and isMoving.
 * The MapView needs each lifecycle callback forwarded to it, and hiding the fragment clears all
 * overlays, which are rebuilt from stored data when it is shown again.
 */
package com.example.cchv1;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.example.cchv1.utils.Constants;
import com.example.cchv1.utils.MapData;
import com.example.cchv1.utils.PlacesClass;
import com.example.cchv1.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment registers itself as the listener for map, marker, info window and route search
 * events, so all of those callbacks below arrive on this one object; several of them are left
 * empty.
 */
public class FragmentMap extends Fragment implements AMap.OnMarkerClickListener,AMap.OnInfoWindowClickListener,AMap.OnMarkerDragListener,AMap.OnMapLoadedListener,View.OnClickListener,AMap.InfoWindowAdapter,AMap.OnMapClickListener,
                                                             AMap.OnMapLongClickListener,AMap.OnCameraChangeListener,RouteSearch.OnRouteSearchListener{

	private MapView mapView;
	private AMap aMap;
	private MarkerOptions markerOption;
	/**
	 * Camera preset aimed at Constants.CHENGDU at zoom 5, facing north with a 30-degree tilt.
	 */
	static final CameraPosition ChengDu = new CameraPosition.Builder().target(Constants.CHENGDU).zoom(5.0f).bearing(0).tilt(30).build();
	private Marker markerCar;
	ArrayList<Marker> marklist;
	/**
	 * Written by MyRunnable on a pool thread and read on the UI thread. It is null until the fetch
	 * succeeds, and reset to null if it fails, which gates both the spot markers and the
	 * info-window lookups.
	 */
	private MapData my_MapData; 
	/**
	 * Each of the four searchers gets this fragment as its listener, so all route results meet in
	 * onDriveRouteSearched and are told apart only by their end point.
	 */
	private RouteSearch routeSearch;
	private RouteSearch routeSearch1;
	private RouteSearch routeSearch2;
	private RouteSearch routeSearch3;
	/**
	 * Kept so that onHiddenChanged can redraw the routes after aMap.clear(); each stays null until
	 * its search returns a path.
	 */
	private DrivePath drivePath,drivePath1,drivePath2,drivePath3;
	private DriveRouteResult driveRouteResult,driveRouteResult1;
	
	/**
	 * Last position the car was stepped to; it is copied into Constants.NowCarPos when a move
	 * finishes.
	 */
	private LatLng Map_Pos;
	/**
	 * Steps taken in the current move, from 0 to 100. It is reset by onMapClick and read by both
	 * the timer thread and the handler.
	 */
	private int nMapClickCount;
	/**
	 * Per-step offset, one hundredth of the way from the start position to the tapped point.
	 */
	private LatLng Car_Single;
	/**
	 * Fixed position used only by drawMarkers.
	 */
	private LatLng latlng = new LatLng(36.061, 103.834);
	// the TimerTask can only be scheduled once
	private boolean isTaskScheduled;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_map, null); 
		mapView = (MapView) v.findViewById(R.id.map);
		// The MapView must receive onCreate with the saved state before init calls getMap; the
		// other lifecycle calls are forwarded further down.
		mapView.onCreate(savedInstanceState);
		// The spot fetch runs off the UI thread. Markers, including the car marker, appear only
		// when it posts message 2 back.
		ThreadPoolUtils.execute(new MyRunnable());

		init();		
		// Only the first search is started here; the other three are started one after another
		// from onDriveRouteSearched.
		searchRouteResult();//启动路径查找（cd->xa）
		
	     return v;
	}
	
	/**
	 * Creates the four route searchers and, on the first call only, fetches the AMap and registers
	 * its listeners. It runs again from onResume: the searchers are recreated each time, while the
	 * aMap null check keeps setUpMap from running twice.
	 */
	private void init() {
        // 初始化routeSearch工具
        // 注册监听
		routeSearch = new RouteSearch(getActivity());
		routeSearch.setRouteSearchListener(this);
		
		routeSearch1 = new RouteSearch(getActivity());
		routeSearch1.setRouteSearchListener(this);

		routeSearch2 = new RouteSearch(getActivity());
		routeSearch2.setRouteSearchListener(this);

		routeSearch3 = new RouteSearch(getActivity());
		routeSearch3.setRouteSearchListener(this);
		
		
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }
	
	private void setUpMap() {
        aMap.setOnMapClickListener(this);//地图点击监听
        aMap.setOnMarkerDragListener(this);//地标拖动监听
        aMap.setOnMapLoadedListener(this);//地图加载监听
        aMap.setOnMarkerClickListener(this);//Marker点击监听
        aMap.setOnInfoWindowClickListener(this);//InfoWindow点击监听
        aMap.setInfoWindowAdapter(this);//Marker信息窗口
    }
	
	//获取地标数据，完成后添加地标
	private class MyRunnable implements Runnable{

	     /**
	      * Runs on the thread pool. SendRequest receives the current car position as two strings,
	      * and on success message 2 is posted. On any exception my_MapData is reset to null and no
	      * message is sent, so addMarkersToMap is not run from here.
	      */
	     @Override
	    public void run() {
	    	 try{
				 my_MapData = new MapData();
				 my_MapData.SendRequest(String.valueOf(Constants.NowCarPos.latitude), String.valueOf(Constants.NowCarPos.longitude));
				 Message message = new Message();                   
			            message.what = 2;     
			            handler.sendMessage(message);   
			 }catch(RuntimeException e){
				 	 my_MapData = null;
				     Log.w("httpconnection", String.valueOf(e.getMessage()));
			 }catch(Exception e){
				 my_MapData = null;
				 Log.w("test",String.valueOf(e.getMessage()));
			 }
	     }	     
	}	
	
	/**
	 * Built with the no-argument constructor, so it dispatches on the looper of the thread that
	 * creates the fragment; this lets the timer and pool threads hand map work to that thread.
	 * Message 1 advances the car one step and message 2 draws the markers.
	 */
	Handler handler = new Handler(){  
		
	        @Override
	        public void handleMessage(Message msg) {   
	               switch (msg.what) {
	               case 1:
	            	   // Example: a move from (30.00, 104.00) to a tap at (31.00, 105.00) gives
	            	   // Car_Single (0.01, 0.01). Each message adds that step, so after 100
	            	   // messages, about one second at 10 ms per tick, the marker reaches the tap
	            	   // up to floating-point rounding.
	            	   LatLng Car_NowPos = markerCar.getPosition();
	            	   // Ticks queued before the count reached 100 can still arrive; this check
	            	   // drops them, so a move never goes past its 100th step.
	            	   if(nMapClickCount != 100){
	            		   LatLng Car_NowPos1 = new LatLng(Car_NowPos.latitude + Car_Single.latitude,Car_NowPos.longitude + Car_Single.longitude);
	            		   markerCar.setPosition(Car_NowPos1);
	            		   aMap.invalidate();
	            		   nMapClickCount++;
	            		   
	            		   Map_Pos = Car_NowPos1;
	            		   // After 100 steps the car has arrived. Its position is saved once and
	            		   // isMoving is cleared so that another map tap can start a new move; the
	            		   // timer keeps firing, but a later drop (onMarkerDragEnd) is not overwritten.
	            		   if(nMapClickCount == 100){
	            			   Constants.NowCarPos = Map_Pos;
	            			   Constants.isMoving = 0;
	            		   }
	            	   }
	            	   break;
	               case 2:  
	            	   addMarkersToMap(); 
	                   break;  
	               default:  
	                   break;  
	               }  
	        }	        
	   };
	
	/**
	 * Builds one marker per spot from the static MapData.spots_res list, then adds the car marker
	 * last and keeps it in markerCar. The count comes from spots_res.num only when my_MapData is
	 * set. It is called both after the fetch and from onHiddenChanged, and each call adds fresh
	 * markers.
	 */
	private void addMarkersToMap() {
        int index_Number = 0;
        if(my_MapData != null)
        {
        	index_Number = MapData.spots_res.num;
        }
        for(int i = 0;i< index_Number;i++)
        {
        	PlacesClass myPlace = new PlacesClass();    	
            // Each spot's fields are copied into a PlacesClass; spotLocX becomes the latitude and
            // spotLocY the longitude.
            MapData.Spot my_NowSpot = MapData.spots_res.SpotRes.get(i);
        	myPlace.setAll(my_NowSpot.name,my_NowSpot.type,my_NowSpot.Imty,my_NowSpot.hot);
            myPlace.setLat(new LatLng(my_NowSpot.spotLocX,my_NowSpot.spotLocY));
            
            markerOption = new MarkerOptions();
            markerOption.position(myPlace.PlaceLat);
            
            String PeopleLike = "";
            // Marker subtitle tier by popularity: above 500 is "热门", 101 to 500 is "推荐", and
            // anything else, including exactly 100, is "一般".
            if(myPlace.PeopleLike > 500)
            	 	PeopleLike = PeopleLike + "热门景区";
            else if(myPlace.PeopleLike <= 500 && myPlace.PeopleLike > 100)
            	    PeopleLike = PeopleLike + "推荐景区";
            else
                    PeopleLike = PeopleLike + "一般景区";
            
            markerOption.title(myPlace.Name).snippet(PeopleLike);
            // Spot markers are fixed in place; only the car marker added below is draggable.
            markerOption.draggable(false);
            // The icon is picked from two keys. Info selects the colour family: three named
            // values, with gray for anything else. Important selects the letter A, B or C, with
            // the d icon for anything else. For example, Info 古镇 with Important B gets greenb.
            // compareTo == 0 works as plain string equality here.
            if(myPlace.Info.compareTo("收费") == 0)
            {
            	if(myPlace.Important.compareTo("A") == 0)
            	{
            		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.bluea));
            		aMap.addMarker(markerOption);
            	}
            	else if(myPlace.Important.compareTo("B") == 0)
            	{
            		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.blueb));
            		aMap.addMarker(markerOption);
            	}
            	else if(myPlace.Important.compareTo("C") == 0)
            	{
            		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.bluec));
            		aMap.addMarker(markerOption);
            	}
            	else{
            		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.blued));
            		aMap.addMarker(markerOption);
            	  }
            }
            else if(myPlace.Info.compareTo("乡村") == 0)
            {
            	if(myPlace.Important.compareTo("A") == 0)
            	{
            		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.reda));
            		aMap.addMarker(markerOption);
            	}
            	else if(myPlace.Important.compareTo("B") == 0)
            	{
            		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.redb));
            		aMap.addMarker(markerOption);
            	}
            	else if(myPlace.Important.compareTo("C") == 0)
            	{
            		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.redc));
            		aMap.addMarker(markerOption);
            	}
            	else{
            		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.redd));
            		aMap.addMarker(markerOption);
            	} 	
            }else if(myPlace.Info.compareTo("古镇") == 0){
            	if(myPlace.Important.compareTo("A") == 0)
            	{
            		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.greena));
            		aMap.addMarker(markerOption);
            	}
            	else if(myPlace.Important.compareTo("B") == 0)
            	{
            		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.greenb));
            		aMap.addMarker(markerOption);
            	}
            	else if(myPlace.Important.compareTo("C") == 0)
            	{
            		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.greenc));
            		aMap.addMarker(markerOption);
            	}
            	else{
            		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.greend));
            		aMap.addMarker(markerOption);    		
            	}
            }
            else
            {
            	if(myPlace.Important.compareTo("A") == 0)
            	{
            		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.graya));
            		aMap.addMarker(markerOption);
            	}
            	else if(myPlace.Important.compareTo("B") == 0)
            	{
            		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.grayb));
            		aMap.addMarker(markerOption);
            	}
            	else if(myPlace.Important.compareTo("C") == 0)
            	{
            		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.grayc));
            		aMap.addMarker(markerOption);
            	}
            	else{
            		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.grayd));
            		aMap.addMarker(markerOption);
            	}
            }	
            // The map is invalidated once for each spot, inside the loop.
            aMap.invalidate();
        }  
	        
	    // The car marker is placed at the shared Constants.NowCarPos, so after a hide and show it
	    // appears where the car last stood. onMarkerClick later replaces its snippet.
	    markerOption = new MarkerOptions();
	    markerOption.position(Constants.NowCarPos);
	    markerOption.title("汽车标示").snippet("点击开始您的旅程");
	    markerOption.draggable(true);
	    markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.myicon));
	    markerCar = aMap.addMarker(markerOption);	    
    }
	
	TimerTask task = new TimerTask() {
		  @Override
		  public void run() {
			  // Until the car has made its 100 steps, each tick posts message 1 so the marker is
			  // moved on the UI thread, not the timer thread. The arrival is recorded there.
			  if(nMapClickCount < 100)
			  {
				  Message message = new Message();                   
		          message.what = 1;     
		          handler.sendMessage(message);   
			  }
		  }
		};
		
		/**
		 * One Timer per fragment. It is scheduled at most once, from onMapClick, and cancelled in
		 * onDestroy.
		 */
		Timer timer = new Timer();
		
	//地图加载监听
		@Override
		public void onMapLoaded() {
			// A bounds built from a single point has no extent, so the camera centres on
			// Constants.CHENGDU; 35 is the padding in pixels.
			LatLngBounds bounds = new LatLngBounds.Builder().include(Constants.CHENGDU).build();	
		    aMap.moveCamera(CameraUpdateFactory
	                .newLatLngBounds(bounds, 35));
		}

	//addMarker
		
		public void drawMarkers(){
			// Adds a draggable marker at the fixed latlng with a default pin of hue 210 and opens
			// its info window at once.
			Marker marker = aMap.addMarker(new MarkerOptions()
			.position(latlng)
			.title("好好学习")
			.icon(BitmapDescriptorFactory.defaultMarker(210.0f))
			.draggable(true));
			marker.showInfoWindow();
		}

	//路径规划
		
		public void searchRouteResult(){
			// Asks for a driving route between two fixed points, with mode 0 and the other query
			// options left null or empty. The result arrives asynchronously in
			// onDriveRouteSearched, whose first check matches this end point and then starts
			// searchRouteResult1.
			LatLonPoint startPoint = new LatLonPoint(30.679879, 104.064855);  
			LatLonPoint endPoint  = new LatLonPoint(34.341568, 108.940174);
			RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint,endPoint);
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null,
					 null, "");
			routeSearch.calculateDriveRouteAsyn(query);
		}
		
		/**
		 * Second link of the chain, started after the first route is drawn; its end point must
		 * equal the second check in onDriveRouteSearched.
		 */
		public void searchRouteResult1(){
			LatLonPoint startPoint = new LatLonPoint(30.679879, 104.064855);  
			LatLonPoint endPoint  = new LatLonPoint(31.0, 103.4);
			RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint,endPoint);
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null,
					 null, "");
			routeSearch1.calculateDriveRouteAsyn(query);
		}
		
		/**
		 * Third link; its result is matched by the third check, which then starts
		 * searchRouteResult3.
		 */
		public void searchRouteResult2(){
			LatLonPoint startPoint = new LatLonPoint(30.679879, 104.064855);  
			LatLonPoint endPoint  = new LatLonPoint(29.35,106.33);
			RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint,endPoint);
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null,
					 null, "");
			routeSearch2.calculateDriveRouteAsyn(query);
		}
		
		/**
		 * Last link. Its end point matches none of the three checks, so its result falls through
		 * to the drivePath3 branch.
		 */
		public void searchRouteResult3(){
			LatLonPoint startPoint = new LatLonPoint(30.679879, 104.064855);  
			LatLonPoint endPoint  = new LatLonPoint(25.056, 102.711);
			RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint,endPoint);
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null,
					 null, "");
			routeSearch1.calculateDriveRouteAsyn(query);
		}
		
		/**
		 * Redraws stored routes. Each non-null path becomes one red polyline, 5 pixels wide, per
		 * step, built from that step's points in order. Null paths, for searches that have not
		 * returned, are skipped. The parameters shadow the fields of the same names.
		 */
		public void drawRoute(DrivePath drivePath,DrivePath drivePath1,DrivePath drivePath2,DrivePath drivePath3) {
			if(drivePath != null){
				for (int i = 0; i < drivePath.getSteps().size(); i++) {
						DriveStep step = drivePath.getSteps().get(i);
						List<LatLonPoint> arrayList = step.getPolyline();
						PolylineOptions polylineOption = new PolylineOptions();
						polylineOption.color(Color.RED);
						polylineOption.width(5);
						for (int j = 0; j < arrayList.size(); j++) {
							// Each LatLonPoint from the search service is converted to the map's
							// LatLng type, point by point.
							LatLng latlng = new LatLng(arrayList.get(j).getLatitude(), arrayList
									.get(j).getLongitude());
							polylineOption.add(latlng);
						}
					aMap.addPolyline(polylineOption);
				}
			}
			
			if(drivePath1 != null){
				for (int i = 0; i < drivePath1.getSteps().size(); i++) {
						DriveStep step = drivePath1.getSteps().get(i);
						List<LatLonPoint> arrayList = step.getPolyline();
						PolylineOptions polylineOption = new PolylineOptions();
						polylineOption.color(Color.RED);
						polylineOption.width(5);
						for (int j = 0; j < arrayList.size(); j++) {
							LatLng latlng = new LatLng(arrayList.get(j).getLatitude(), arrayList
									.get(j).getLongitude());
							polylineOption.add(latlng);
						}
					aMap.addPolyline(polylineOption);
				}			
			}
			
			if(drivePath2 != null){
				for (int i = 0; i < drivePath2.getSteps().size(); i++) {
						DriveStep step = drivePath2.getSteps().get(i);
						List<LatLonPoint> arrayList = step.getPolyline();
						PolylineOptions polylineOption = new PolylineOptions();
						polylineOption.color(Color.RED);
						polylineOption.width(5);
						for (int j = 0; j < arrayList.size(); j++) {
							LatLng latlng = new LatLng(arrayList.get(j).getLatitude(), arrayList
									.get(j).getLongitude());
							polylineOption.add(latlng);
						}
					aMap.addPolyline(polylineOption);
				}			
			}
			
			if(drivePath3 != null){
				for (int i = 0; i < drivePath3.getSteps().size(); i++) {
						DriveStep step = drivePath3.getSteps().get(i);
						List<LatLonPoint> arrayList = step.getPolyline();
						PolylineOptions polylineOption = new PolylineOptions();
						polylineOption.color(Color.RED);
						polylineOption.width(5);
						for (int j = 0; j < arrayList.size(); j++) {
							LatLng latlng = new LatLng(arrayList.get(j).getLatitude(), arrayList
									.get(j).getLongitude());
							polylineOption.add(latlng);
						}
					aMap.addPolyline(polylineOption);
				}			
			}							
			aMap.invalidate();
		}		

		@Override
		public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
			if (result != null && result.getPaths() != null) {
	            if (result.getPaths().size() > 0) {
	               driveRouteResult = result;
	               // Match for the first search: draw it, start the second search, and return so
	               // the later checks are not reached.
	               if(driveRouteResult.getTargetPos().equals(new LatLonPoint(34.341568, 108.940174))){
		               drivePath = driveRouteResult.getPaths().get(0);
	            	   for (int i = 0; i < drivePath.getSteps().size(); i++) {
	   						DriveStep step = drivePath.getSteps().get(i);
	   						List<LatLonPoint> arrayList = step.getPolyline();
	   						PolylineOptions polylineOption = new PolylineOptions();
	   						polylineOption.color(Color.RED);
	   						polylineOption.width(5);
	   						for (int j = 0; j < arrayList.size(); j++) {
	   							LatLng latlng = new LatLng(arrayList.get(j).getLatitude(), arrayList
	   									.get(j).getLongitude());
	   							polylineOption.add(latlng);
	   						}
	   					aMap.addPolyline(polylineOption);
	   				}
	            	   aMap.invalidate();
	            	   searchRouteResult1();
	            	   return;
	               }
	               // Match for the second search: draw it, then start the third.
	               if(driveRouteResult.getTargetPos().equals(new LatLonPoint(31.0, 103.4))){
	            	   drivePath1 = driveRouteResult.getPaths().get(0);

	            	   for (int i = 0; i < drivePath1.getSteps().size(); i++) {
	   						DriveStep step = drivePath1.getSteps().get(i);
	   						List<LatLonPoint> arrayList = step.getPolyline();
	   						PolylineOptions polylineOption = new PolylineOptions();
	   						polylineOption.color(Color.RED);
	   						polylineOption.width(5);
	   						for (int j = 0; j < arrayList.size(); j++) {
	   							LatLng latlng = new LatLng(arrayList.get(j).getLatitude(), arrayList
	   									.get(j).getLongitude());
	   							polylineOption.add(latlng);
	   						}
	   					aMap.addPolyline(polylineOption);
		   			}
	            	   aMap.invalidate();
	            	   searchRouteResult2();
	            	   return;
	               }
	               // Match for the third search: draw it, then start the fourth.
	               if(driveRouteResult.getTargetPos().equals(new LatLonPoint(29.35,106.33))){
	            	   drivePath2 = driveRouteResult.getPaths().get(0);

	            	   for (int i = 0; i < drivePath2.getSteps().size(); i++) {
	   						DriveStep step = drivePath2.getSteps().get(i);
	   						List<LatLonPoint> arrayList = step.getPolyline();
	   						PolylineOptions polylineOption = new PolylineOptions();
	   						polylineOption.color(Color.RED);
	   						polylineOption.width(5);
	   						for (int j = 0; j < arrayList.size(); j++) {
	   							LatLng latlng = new LatLng(arrayList.get(j).getLatitude(), arrayList
	   									.get(j).getLongitude());
	   							polylineOption.add(latlng);
	   						}
	   					aMap.addPolyline(polylineOption);
		   			}
	            	   aMap.invalidate();
	            	   searchRouteResult3();
	            	   return;
	                }
	               // Any result whose target matches none of the three points is treated as the
	               // fourth route; it is drawn and the chain stops.
	               drivePath3 = driveRouteResult.getPaths().get(0);

            	   for (int i = 0; i < drivePath3.getSteps().size(); i++) {
   						DriveStep step = drivePath3.getSteps().get(i);
   						List<LatLonPoint> arrayList = step.getPolyline();
   						PolylineOptions polylineOption = new PolylineOptions();
   						polylineOption.color(Color.RED);
   						polylineOption.width(5);
   						for (int j = 0; j < arrayList.size(); j++) {
   							LatLng latlng = new LatLng(arrayList.get(j).getLatitude(), arrayList
   									.get(j).getLongitude());
   							polylineOption.add(latlng);
   						}
   					aMap.addPolyline(polylineOption);
	   			}
            	   aMap.invalidate();
               return;
	         }
	        }
		}

		@Override
		public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
			
		}

		@Override
		public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
			
		}

		@Override
		public View getInfoContents(Marker arg0) {
			return null;
		}

		/**
		 * Returning null from both adapter methods leaves AMap's default info window in use.
		 */
		@Override
	    public View getInfoWindow(Marker marker) {//覆盖Marker显示信息
	        return null;
	    }

		
		@Override
	    public void onResume() {
	        super.onResume();
	        // Forwards resume to the MapView, then runs init again.
	        mapView.onResume();
	        init();
	    }

	    @Override
	    public void onPause() {
	        super.onPause();
	        mapView.onPause();
	        
	    }
	    /**
	     * 方法必须重写
	     */
	    @Override
	    public void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        // The MapView stores its own state in the same bundle.
	        mapView.onSaveInstanceState(outState);
	        
	    }
	    
	    @Override
	    public void onDestroyView() {
	        super.onDestroyView();
	        // The MapView is destroyed with the view, while the Timer lives on until onDestroy.
	        mapView.onDestroy();
	    }

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        // The timer thread would otherwise go on firing for a fragment that is gone.
	        timer.cancel();
	    }

		@Override
		public void onClick(View arg0) {
		}

		@Override
	    public void onMarkerDrag(Marker marker) {//拖动标记
	        // Hides the info window while the car is dragged so that it does not trail behind the
	        // marker.
	        if(marker.isInfoWindowShown()){
	            marker.hideInfoWindow();
	        }     
	    }


		@Override
		public void onMarkerDragEnd(Marker marker) {
			// A drop records the new car position in the shared state, so the next move and the
			// next marker rebuild start from it. Spot markers are not draggable, so a drop
			// normally comes from the car marker.
			Constants.NowCarPos = marker.getPosition();
		    aMap.invalidate();
		}

		
		@Override
		public void onMarkerDragStart(Marker arg0) {
			
		}
	     
	    @Override
	    public void onInfoWindowClick(Marker marker) {//信息窗口点击
	        
	    	// The spot id is looked up by marker title. An empty string means no match. Clicking
	    	// the car's window also reaches here and normally logs the error. my_MapData is null
	    	// if the fetch failed, and then no spot matches.
	    	String id = my_MapData == null ? "" : my_MapData.getSpotId(marker.getTitle());
	    	if(id.equals("")){
	    		Log.w("error","no such spot");
	    	}
	    	else{
	    		// The matched id is passed to Menu1Activity inside the menu1_url extra, as the
	    		// position query value.
	    		Intent toSpotLayout = new Intent(getActivity(),Menu1Activity.class);
	    		toSpotLayout.putExtra("menu1_url","http://spots.example/interfaceclass/web/front3/view.php?position="+id );
	    		startActivity(toSpotLayout);
	    	}
		}


		/**
		 * Clicking the car toggles Constants.isClickCar between 0 and 1 and shows a status
		 * snippet; while a move is running (isMoving 1) the click changes nothing. Setting
		 * isClickCar to 1 is what lets onMapClick start a move. Clicking any other marker toggles
		 * its info window, with a bounce when it opens. Returning false leaves the map's default
		 * click handling in place.
		 */
		@Override
		public boolean onMarkerClick(Marker marker) {//Marker点击跳动
			LatLng NowPos = marker.getPosition();
			LatLng StaticNowPos = marker.getPosition();
			
			if(marker.equals(markerCar)){
					if (aMap != null && Constants.isMoving != 1) {
				        if(Constants.isClickCar == 0)
				        {
				        	Constants.isClickCar = 1;
				        	Constants.NowCarPos = marker.getPosition();
				            marker.setSnippet("汽车正在启动");
				            marker.showInfoWindow();
				        }
				        else if(Constants.isClickCar == 1)
				        {
				        	Constants.isClickCar = 0;
				        	Constants.NowCarPos = marker.getPosition();
				            marker.setSnippet("汽车已停止");
				            marker.showInfoWindow();
				            // On stop, the camera moves to centre on the car.
				            aMap.moveCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));  
				            aMap.invalidate();
				        }
					}                            
				}
		        else {
		        	if (aMap != null) {
		        		if (marker.isInfoWindowShown()) {
		                    marker.hideInfoWindow();
		                } 
		        		else {
		        			// NowPos and StaticNowPos both hold the position read before the
		        			// bounce, so the marker ends where it started.
		        			jumpPoint(marker,NowPos,StaticNowPos);
		        			marker.showInfoWindow();
		                }
		            }
		        }
			return false;
		}
		
		/**
		 * Lifts the marker 100 screen pixels up and lets it fall back to subNowPos with a bounce
		 * over 1500 ms, redrawn about every 16 ms by a local Handler. The lifted point is computed
		 * through the current projection, so its height in degrees depends on the zoom.
		 */
		public void jumpPoint(final Marker marker,final LatLng subNowPos,final LatLng StaticPos) {
			  final Handler handler = new Handler();
			  final long start = SystemClock.uptimeMillis();
			  Projection proj = aMap.getProjection();
			  Point startPoint = proj.toScreenLocation(subNowPos);
			  startPoint.offset(0, -100);
			  final LatLng startLatLng = proj.fromScreenLocation(startPoint);
			  final long duration = 1500;

			  final Interpolator interpolator = new BounceInterpolator();
			  handler.post(new Runnable() {
			    @Override
			    public void run() {
			      long elapsed = SystemClock.uptimeMillis() - start;
			      // t is the bounce value for the elapsed fraction; for example, 750 ms gives an
			      // input of 0.5. The position runs from the lifted point at t = 0 to subNowPos at
			      // t = 1, and frames keep being posted until t reaches 1.0.
			      float t = interpolator.getInterpolation((float) elapsed
			          / duration);
			      double lng = t * subNowPos.longitude + (1 - t)
			          * startLatLng.longitude;
			      double lat = t * subNowPos.latitude + (1 - t)
			          * startLatLng.latitude;
			      marker.setPosition(new LatLng(lat, lng));
			      aMap.invalidate();
			      if (t < 1.0) {
			        handler.postDelayed(this, 16);
			      }
			    }
			  });
			  // post only queues the runnable, so this line runs before the first frame; the
			  // frames that follow then move the marker.
			  marker.setPosition(StaticPos);
			  aMap.invalidate();
			}

		@Override
		public void onCameraChange(CameraPosition arg0) {
			
		}

		@Override
		public void onCameraChangeFinish(CameraPosition arg0) {
			
		}

		@Override
		public void onMapLongClick(LatLng arg0) {
		}

		/**
		 * Starts a car move toward the tapped point, but only once the car has been clicked into
		 * the started state and while no move is running. isMoving is set here and cleared by the
		 * handler after the 100th step, so taps during a move are ignored.
		 */
		@Override
		public void onMapClick(LatLng point) {
			if(Constants.isClickCar == 1 && Constants.isMoving == 0)
			{
				markerCar.hideInfoWindow();
				
				Constants.isMoving = 1;
				
				Car_Single = new LatLng((point.latitude - Constants.NowCarPos.latitude) / 100,(point.longitude - Constants.NowCarPos.longitude) / 100);
				nMapClickCount = 0;
				if(!isTaskScheduled){
					// A TimerTask can be scheduled only once, so the task is started on the first
					// move and keeps running every 10 ms until the fragment is destroyed. Later
					// moves only reset nMapClickCount and Car_Single, which the running task picks up.
					timer.schedule(task, 0, 10);
					isTaskScheduled = true;
				}
			}
		}

		/**
		 * Moves the car marker one hundredth of the way from StartPos toward EndPos in a single
		 * call, using a local step instead of the Car_Single field.
		 */
		public void playCarMoving(LatLng StartPos,LatLng EndPos,int nCount){
			LatLng Car_Single = new LatLng((EndPos.latitude - StartPos.latitude) / 100,(EndPos.longitude - StartPos.longitude) / 100);
			LatLng Car_NowPos1 = new LatLng(StartPos.latitude + Car_Single.latitude,StartPos.longitude + Car_Single.longitude);
			markerCar.setPosition(Car_NowPos1);
			
			aMap.invalidate();
		}
		
		@Override
		public void onHiddenChanged(boolean hidden) {
			super.onHiddenChanged(hidden);
			// Marker and polyline objects are removed here and rebuilt on show. markerCar is
			// replaced by a new marker at Constants.NowCarPos, where the car last stood.
			if (isHidden()) {
				// 不在最前端显示，清除地图覆盖物
				aMap.clear();
			} else {
				// 重新显示到最前端中
				addMarkersToMap();
				// Only routes whose searches have already returned are redrawn; no new searches
				// are started here.
				drawRoute(drivePath,drivePath1,drivePath2,drivePath3);
			}
		}

		
}
