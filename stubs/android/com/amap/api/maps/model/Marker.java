// Stand-in for the AMap map SDK (a renderer, not rebuilt here): a marker on the map; the map
// view shows it as a small tappable view while it is visible.
package com.amap.api.maps.model;

import android.view.View;

public final class Marker {
	private final MarkerOptions options;
	private final View view;

	/** A marker shown by the given view. */
	public Marker(MarkerOptions options, View view) {
		this.options = options;
		this.view = view;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public void setVisible(boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
