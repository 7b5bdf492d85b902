// Stand-in for the AMap map SDK (a renderer, not rebuilt here): a camera move, either to a point
// at a zoom level or to fit a box with padding. A box is fitted to the map view's size when the
// view is laid out.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
	static final float MIN_ZOOM = 3;
	static final float MAX_ZOOM = 20;

	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}

	/** The centre of the view after the move. */
	LatLng target() {
		if (bounds == null) {
			return target;
		}
		double y = (AMap.worldY(bounds.southwest.latitude) + AMap.worldY(bounds.northeast.latitude)) / 2;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
		return new LatLng(lat, (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
	}

	/** The zoom level after the move, for a view of this size and a tile of this many pixels. */
	float zoom(int width, int height, float tile) {
		if (bounds == null) {
			return zoom;
		}
		double dx = Math.abs(AMap.worldX(bounds.northeast.longitude) - AMap.worldX(bounds.southwest.longitude));
		double dy = Math.abs(AMap.worldY(bounds.northeast.latitude) - AMap.worldY(bounds.southwest.latitude));
		double fit = Math.min(Math.max(1, width - 2 * padding) / (dx * tile),
				Math.max(1, height - 2 * padding) / (dy * tile));
		double z = Math.log(fit) / Math.log(2);
		return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
	}
}
