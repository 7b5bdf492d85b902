// Stand-in for the AMap location SDK's fix (an outside SDK that can't be had here): a
// android.location.Location with the city and province that the app shows.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private String city;
	private String province;

	public AMapLocation(Location l) {
		super(l);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}
}
