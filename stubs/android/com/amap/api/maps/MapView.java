// Stand-in for the AMap map SDK (a renderer, not rebuilt here): a plain view in place of the map.
// It draws no tiles; it shows each marker as a small tappable view (its icon over its title) at
// the marker's place in a Web Mercator projection of the camera, and draws the polylines.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;

public class MapView extends FrameLayout {
	private final AMap map = new AMap(this);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xffe8e4da);
		linePaint.setStyle(Paint.Style.STROKE);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		map.load();
	}

	/**
	 * Does nothing in this stub, and the same goes for onPause and onSaveInstanceState. The AMap
	 * SDK's MapView uses these calls to resume and pause its map rendering and to save the map's
	 * state.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		map.destroy();
	}

	Marker addMarkerView(MarkerOptions options) {
		TextView view = new TextView(getContext());
		view.setText(options.getTitle());
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		if (options.getIcon() != null) {
			view.setCompoundDrawablesWithIntrinsicBounds(0, options.getIcon().getResourceId(), 0, 0);
		}
		final Marker marker = new Marker(options, view);
		view.setTag(marker);
		view.setClickable(true);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.markerTapped(marker);
			}
		});
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return marker;
	}

	void removeMarkerViews() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChildAt(i).getTag() instanceof Marker) {
				removeViewAt(i);
			}
		}
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getTag() instanceof Marker) {
				float[] p = project(((Marker) child.getTag()).getPosition());
				int x = Math.round(p[0]) - child.getMeasuredWidth() / 2;
				int y = Math.round(p[1]) - child.getMeasuredHeight();
				child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (PolylineOptions line : map.polylines) {
			linePaint.setColor(line.getColor());
			linePaint.setStrokeWidth(line.getWidth());
			List<LatLng> points = line.getPoints();
			for (int i = 0; i < points.size(); i++) {
				float[] a = project(points.get(i));
				float[] b = i + 1 < points.size() ? project(points.get(i + 1)) : a;
				canvas.drawLine(a[0], a[1], b[0], b[1], linePaint);
			}
		}
	}

	/** Where a point stands in this view, for the map's current camera. */
	private float[] project(LatLng point) {
		float tile = 256 * getResources().getDisplayMetrics().density;
		LatLng target = map.camera.target();
		double scale = tile * Math.pow(2, map.camera.zoom(getWidth(), getHeight(), tile));
		double x = getWidth() / 2.0 + (AMap.worldX(point.longitude) - AMap.worldX(target.longitude)) * scale;
		double y = getHeight() / 2.0 + (AMap.worldY(point.latitude) - AMap.worldY(target.latitude)) * scale;
		return new float[] { (float) x, (float) y };
	}
}
