// Stand-in for the AMap map SDK (a renderer, not rebuilt here): which controls and gestures the
// map offers. The stand-in draws no zoom controls and takes no gestures, so there is nothing to
// switch off.
package com.amap.api.maps;

public final class UiSettings {
	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}
}
