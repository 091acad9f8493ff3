/*
 * Takes the BusLineInfo from the intent, marks its start and end on the map, and asks RouteSearch
 * for a route of the matching kind. The SDK answers asynchronously through one of the Searched
 * callbacks. Each callback flattens the first path's steps into a point list and hands it to
 * drawRoute. The MapView works only because each activity lifecycle call is forwarded to it.
 */
package com.misavan.jiebuy.ui.activitys.map;

import android.os.Bundle;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.misavan.jiebuy.data.file.CommonShared;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上画出选中的路线。extra "lineinfo" 是路线列表里点中的BusLineInfo：按它的类型(1公交 2驾车 3步行)
 * 重新规划起点到终点，把第一条方案画成折线。
 */
public class MapShowRouteActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener {

	private MapView mapView;
	private AMap aMap;
	private BusLineInfo lineInfo;

	@Override
	protected void init() {
		title = "路线详情";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.map_route);
		mapView = (MapView) findViewById(R.id.map);
		// MapView needs its own onCreate before getMap.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		// The key must match the one the caller uses when it puts the route into the intent.
		lineInfo = getIntent().getParcelableExtra("lineinfo");
		// Without both endpoints there is nothing to plan, so the map stays empty. The lifecycle
		// forwarding below still runs because mapView is already set.
		if (lineInfo == null || lineInfo.getStartPoint() == null || lineInfo.getEndPoint() == null) {
			StringUtils.toast(this, R.string.no_result);
			return;
		}
		// An anchor of 0.5, 0.5 centres the position icon on the start point, while the end pin
		// keeps the default anchor.
		aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(toLatLng(lineInfo.getStartPoint()))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_maps_indicator_current_position)));
		aMap.addMarker(new MarkerOptions().position(toLatLng(lineInfo.getEndPoint()))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_merchant)));
		// This zoom-14 view on the start lasts until drawRoute fits the camera to the route.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(toLatLng(lineInfo.getStartPoint()), 14));
		searchRoute();
	}

	@Override
	protected void buildConvertView() {
	}

	@Override
	protected void buildListeners() {
	}

	@Override
	protected void buildData() {
	}

	@Override
	public void onClick(View v) {
	}

	private void searchRoute() {
		RouteSearch routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(lineInfo.getStartPoint(), lineInfo.getEndPoint());
		switch (lineInfo.getRouteType()) {
		case 1:// 公交，城市区号取当前定位
			// Bus queries need a city code, which is taken from the saved location, not from the
			// route itself.
			String cityCode = new CommonShared().getLocationInfo(this).getCityCode();
			routeSearch.calculateBusRouteAsyn(new RouteSearch.BusRouteQuery(fromAndTo, 0, cityCode, 0));
			break;
		case 2:// 驾车
			// A driving query with no waypoints, no avoid areas and an empty avoid road.
			routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, ""));
			break;
		// Any route type other than 1 or 2 is planned as a walk.
		default:// 步行
			routeSearch.calculateWalkRouteAsyn(new RouteSearch.WalkRouteQuery(fromAndTo, 0));
			break;
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
		List<LatLonPoint> points = new ArrayList<LatLonPoint>();
		// On a failed or empty search, points stays empty and drawRoute reports no result.
		if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.getPaths() != null && result.getPaths().size() > 0) {
			BusPath busPath = result.getPaths().get(0);
			// Each step is the walk to the stop, then the bus line itself.
			for (BusStep busStep : busPath.getSteps()) {
				if (busStep.getWalk() != null && busStep.getWalk().getSteps() != null) {
					for (WalkStep walkStep : busStep.getWalk().getSteps()) {
						// Walk and bus segments are appended in step order so the polyline runs
						// continuously from start to end.
						points.addAll(walkStep.getPolyline());
					}
				}
				if (busStep.getBusLine() != null && busStep.getBusLine().getPolyline() != null) {
					points.addAll(busStep.getBusLine().getPolyline());
				}
			}
		}
		drawRoute(points);
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		List<LatLonPoint> points = new ArrayList<LatLonPoint>();
		if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.getPaths() != null && result.getPaths().size() > 0) {
			for (DriveStep driveStep : result.getPaths().get(0).getSteps()) {
				points.addAll(driveStep.getPolyline());
			}
		}
		drawRoute(points);
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		List<LatLonPoint> points = new ArrayList<LatLonPoint>();
		if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.getPaths() != null && result.getPaths().size() > 0) {
			for (WalkStep walkStep : result.getPaths().get(0).getSteps()) {
				points.addAll(walkStep.getPolyline());
			}
		}
		drawRoute(points);
	}

	// The search SDK also declares ride routes; this screen draws bus, drive and walk only.
	@Override
	public void onRideRouteSearched(RideRouteResult result, int rCode) {
	}

	/**
	 * Draws the points as one line and fits the camera to it; no points means no route was found.
	 */
	private void drawRoute(List<LatLonPoint> points) {
		// Fewer than two points cannot form a line, and this also catches every failed search
		// above.
		if (points.size() < 2) {
			StringUtils.toast(this, R.string.no_result);
			return;
		}
		PolylineOptions polylineOptions = new PolylineOptions().width(10)
				.color(getResources().getColor(R.color.blue_0e9));
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		for (LatLonPoint point : points) {
			LatLng latLng = toLatLng(point);
			polylineOptions.add(latLng);
			bounds.include(latLng);
		}
		aMap.addPolyline(polylineOptions);
		// Fits the camera to the route with a 50-pixel margin around it.
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
	}

	/**
	 * Converts the search SDK's coordinates into the map SDK's type used by markers, lines and
	 * bounds.
	 */
	private LatLng toLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map view pauses, resumes, saves state and is destroyed only through these forwarded
		// calls.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
