// Stand-in for the AMap map SDK (a renderer, not rebuilt here): a box on the map, from its
// south-west to its north-east corner.
package com.amap.api.maps.model;

public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}
}
