/*
 * Takes a location fix and stores it on the Pano activity as EXIF-style GPS strings plus
 * hemisphere letters. It then removes pano.locationListener from the location manager and clears
 * the manager, so later fixes are no longer requested. The provider callbacks do nothing.
 */
package com.mellatix.pano;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class GpsLocationListener implements LocationListener {
	private Pano pano;

	GpsLocationListener(final Pano pano) {
		this.pano = pano;
	}

	@Override
	public final void onLocationChanged(final Location loc) {
		if (loc != null) {
			this.pano.gpsLatitude = toExifRational(loc.getLatitude());
			this.pano.gpsLongitude = toExifRational(loc.getLongitude());
			if (loc.getLatitude() < 0.0) { // Southern Hemisphere
				this.pano.gpsLatitudeRef = "S";
			} else { // Northern Hemisphere
				this.pano.gpsLatitudeRef = "N";
			}
			if (loc.getLongitude() < 0.0) { // Western Hemisphere
				this.pano.gpsLongitudeRef = "W";
			} else { // Eastern Hemisphere
				this.pano.gpsLongitudeRef = "E";
			}
			// The null check keeps a second queued fix from touching a manager that was already
			// cleared.
			if (this.pano.locationManager != null) {
				this.pano.locationManager.removeUpdates(this.pano.locationListener);
				this.pano.locationManager = null;
			}
		}
	}
	
	// Formats a coordinate as the degrees/minutes/seconds rationals used by the EXIF GPS tags
	private static String toExifRational(final double value) {
		// The sign is dropped and carried by the reference letters; parts are truncated, not
		// rounded. For 37.7749: degrees 37, 0.7749 * 60 = 46.494 gives minutes 46, and 0.494 *
		// 60000 = 29640 gives "37/1,46/1,29640/1000".
		final double absoluteValue = Math.abs(value);
		final int degrees = (int)absoluteValue;
		final double minuteDecimal = absoluteValue - degrees;
		final int minutes = (int)(minuteDecimal * 60);
		final double secondDecimal = (minuteDecimal * 60) - minutes;
		final int thousandthsOfSeconds = (int)(secondDecimal * 60 * 1000);
		
		return degrees + "/1," +
			minutes + "/1," +
			thousandthsOfSeconds + "/1000";
	}

	@Override
	public final void onProviderDisabled(final String provider) {
	}

	@Override
	public final void onProviderEnabled(final String provider) {
	}

	@Override
	public final void onStatusChanged(final String provider, final int status, final Bundle extras) {
	}
}
