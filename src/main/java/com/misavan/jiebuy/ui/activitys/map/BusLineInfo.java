/*
 * Carries one route option between screens: its kind, label, destination address, distance, and
 * start and end coordinates. MapActivity builds one per bus leg or per drive or walk path, the
 * fragments list them, and a tap parcels the chosen one into an Intent. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, or every field after the first
 * mismatch is misread.
 */
package com.misavan.jiebuy.ui.activitys.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

public class BusLineInfo implements Parcelable{
	
	/**
	 * MapActivity sets 1 for a bus leg, 2 for driving and 3 for walking.
	 */
	int routeType;//路线类型
	String name;
	String address;
	float distance;
	LatLonPoint startPoint;//路线起点
	LatLonPoint endPoint;//路线终点
	
	
	
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public int getRouteType() {
		return routeType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BusLineInfo(){
		
	}
	public BusLineInfo(int routeType, String name,String address,float distance, LatLonPoint startPoint, LatLonPoint endPoint) {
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

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(routeType);
		out.writeString(name);
		out.writeString(address);
		out.writeFloat(distance);
		out.writeParcelable(startPoint,flags);
		out.writeParcelable(endPoint, flags);
	}
	/**
	 * Reads an int, two strings, a float, then two points, mirroring writeToParcel. The
	 * LatLonPoint class loader lets readParcelable find that class.
	 */
	public BusLineInfo(Parcel in){
		this.routeType = in.readInt();
		this.name = in.readString();
		this.address = in.readString();
		this.distance = in.readFloat();
		this.startPoint = in.readParcelable(LatLonPoint.class.getClassLoader());
		this.endPoint = in.readParcelable(LatLonPoint.class.getClassLoader());
	}
/**
 * Android's Parcelable lookup uses this static field, named CREATOR, to rebuild single instances
 * and arrays.
 */
public static final Creator<BusLineInfo> CREATOR = new Creator<BusLineInfo>() {
		
		@Override
		public BusLineInfo[] newArray(int size) {
			return new BusLineInfo[size];
		}
		
		@Override
		public BusLineInfo createFromParcel(Parcel in) {
			return new BusLineInfo(in);
		}
	};
	
}
