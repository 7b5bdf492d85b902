// Stand-in for the AMap map SDK (a renderer, not rebuilt here): the map behind a MapView. It keeps
// the camera and the polylines, and has the view show them and the markers; its callbacks are
// posted to the main looper, never run inside the call that causes them.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
	/** Told when a marker is tapped; false keeps the map's own handling (none here). */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	/** Told when a draggable marker is dragged (the stand-in takes no drags). */
	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	/** Told once the map has loaded. */
	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	private final MapView view;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	/** The camera starts over Beijing at city zoom. */
	CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(new LatLng(39.9087, 116.3975), 10);
	private OnMarkerClickListener markerClickListener;
	private OnMapLoadedListener mapLoadedListener;
	private boolean loaded;
	private boolean destroyed;

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** The stand-in takes no drags, so the listener is never told. */
	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
		if (loaded) {
			postLoaded();
		}
	}

	public Marker addMarker(MarkerOptions options) {
		return view.addMarkerView(options);
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
		view.invalidate();
	}

	/** Moves the camera at once (the stand-in does not animate). */
	public void animateCamera(CameraUpdate update) {
		camera = update;
		view.requestLayout();
		view.invalidate();
	}

	/** Removes every marker and polyline. */
	public void clear() {
		polylines.clear();
		view.removeMarkerViews();
	}

	/** The map view has been created: the map loads, and says so on the main looper. */
	void load() {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && !loaded) {
					loaded = true;
					postLoaded();
				}
			}
		});
	}

	void destroy() {
		destroyed = true;
		clear();
	}

	private void postLoaded() {
		final OnMapLoadedListener listener = mapLoadedListener;
		if (listener != null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					if (!destroyed) {
						listener.onMapLoaded();
					}
				}
			});
		}
	}

	/** A marker's view was tapped. */
	void markerTapped(Marker marker) {
		if (markerClickListener != null) {
			markerClickListener.onMarkerClick(marker);
		}
	}

	/** Web Mercator: longitude to a fraction of the world's width, 0 at 180°W. */
	static double worldX(double longitude) {
		return (longitude + 180) / 360;
	}

	/** Web Mercator: latitude to a fraction of the world's height, 0 at the top. */
	static double worldY(double latitude) {
		double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}
}
