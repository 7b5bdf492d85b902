// Stand-in for the AMap map SDK (a renderer that can't be had here): a point on the map.
package com.amap.api.maps.model;

import java.io.Serializable;

public class LatLng implements Serializable {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
