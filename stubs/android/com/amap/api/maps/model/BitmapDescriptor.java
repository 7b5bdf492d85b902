// Stand-in for the AMap map SDK (a renderer, not rebuilt here): a marker's icon, kept as the
// drawable resource it was made from.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** The drawable resource the icon shows. */
	public int getResourceId() {
		return resourceId;
	}
}
