/*
 * Holds one route entry, with its type, name, address, distance and start and end points, and
 * makes it Parcelable so it can travel in an Intent extra.
 */
package com.misavan.xjwifi.ui.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

public class BusLineInfo implements Parcelable {

	int routeType;
	String name;
	String address;
	float distance;
	LatLonPoint startPoint;
	LatLonPoint endPoint;
	
	
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getRouteType() {
		return routeType;
	}

	public LatLonPoint getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(LatLonPoint startPoint) {
		this.startPoint = startPoint;
	}

	public LatLonPoint getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(LatLonPoint endPoint) {
		this.endPoint = endPoint;
	}

	public void setRouteType(int routeType) {
		this.routeType = routeType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public BusLineInfo() {
		
	}
	
	public BusLineInfo(int routeType, String name, String address, float distance,
			LatLonPoint startPoint, LatLonPoint endPoint) {
		this.name = name;
		this.address = address;
		this.distance = distance;
		this.routeType = routeType;
		this.startPoint = startPoint;
		this.endPoint = endPoint;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order is int, string, string, float, then the two points. The Parcel constructor
	 * must read in exactly this order, or fields get the wrong values.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(routeType);
		out.writeString(name);
		out.writeString(address);
		out.writeFloat(distance);
		out.writeParcelable(startPoint, flags);
		out.writeParcelable(endPoint, flags);
	}

	/**
	 * Android looks up this static field by name to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<BusLineInfo> CREATOR = new Parcelable.Creator<BusLineInfo>() {
		public BusLineInfo[] newArray(int size) {
			return new BusLineInfo[size];
		}

		public BusLineInfo createFromParcel(Parcel in) {
			return new BusLineInfo(in);
		}
	};

	public BusLineInfo(Parcel in) {
		
		routeType = in.readInt();
		name = in.readString();
		address = in.readString();
		distance = in.readFloat();
		// Uses LatLonPoint's class loader so the nested Parcelable can be found when the points
		// are read.
		startPoint = in.readParcelable(LatLonPoint.class.getClassLoader());
		endPoint = in.readParcelable(LatLonPoint.class.getClassLoader());
	}
	
}
