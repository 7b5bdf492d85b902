package com.fl.common;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.fl.chat.ChatApplication;

import java.util.List;

/**
 * The device's location: fixes from the LocationManager, with city and province from the
 * Geocoder. The latest fix is kept in aMapLocation.
 */
public class FLAmapLocation implements LocationListener {
	private static FLAmapLocation instance;
	public static AMapLocation aMapLocation;

	private boolean started;

	public static synchronized FLAmapLocation getInstance() {
		if (instance == null) {
			instance = new FLAmapLocation();
		}
		return instance;
	}

	public boolean isLocationSuccessed() {
		return aMapLocation != null;
	}

	/** Starts listening to the location providers; later calls do nothing. */
	public synchronized void startLocation(Context context) {
		if (started) {
			return;
		}
		started = true;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : lm.getProviders(true)) {
				lm.requestLocationUpdates(provider, 60000, 50, this, Looper.getMainLooper());
				Location last = lm.getLastKnownLocation(provider);
				if (last != null && aMapLocation == null) {
					onLocationChanged(last);
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationChanged(final Location location) {
		// The Geocoder may go to the network, so the address is looked up off the main thread.
		ChatApplication.execute(new Runnable() {
			@Override
			public void run() {
				AMapLocation fix = new AMapLocation(location);
				try {
					List<Address> list = new Geocoder(ChatApplication.mContext)
							.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (list != null && !list.isEmpty()) {
						fix.setCity(list.get(0).getLocality());
						fix.setProvince(list.get(0).getAdminArea());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				aMapLocation = fix;
			}
		});
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
