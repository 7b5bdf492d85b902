package com.ixbevo.testing;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder under Robolectric: answers every look-up with the place the host set, as
 * a phone's geocoding service would.
 */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {
	static String city;
	static String province;

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> list = new ArrayList<>();
		Address address = new Address(Locale.CHINA);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		address.setLocality(city);
		address.setAdminArea(province);
		list.add(address);
		return list;
	}
}
