/*
 * Reports location permission and provider state, and streams location fixes to the game as
 * onLocation(latitude,longitude) scripts. start has NativeAPI set up the shared instance, then
 * subscribes at once or asks for fine and coarse location on the UI thread. The activity must
 * route the answer to onRequestPermissionsResult, which subscribes if any result was granted and
 * needs that shared instance to exist. stop removes the one listener that every provider
 * subscription shares.
 */
package com.alrivo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import org.cocos2dx.javascript.AppActivity;

public class GpsUtils {
	private static final String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

	private final AppActivity activity;
	private final LocationManager manager;

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			NativeAPI.evalGL(JsScripts.jsPrefix + "onLocation(" + location.getLatitude() + "," + location.getLongitude() + ")");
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
	};

	public GpsUtils(AppActivity activity) {
		this.activity = activity;
		manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Status codes: 0 when a location permission is held and the GPS or network provider is on, 1
	 * when neither fine nor coarse location is granted, and 2 when permission is held but both
	 * providers are off.
	 */
	public int getStatus() {
		if (!hasPermission()) {
			return 1;
		}
		for (String provider : providers) {
			if (manager.isProviderEnabled(provider)) {
				return 0;
			}
		}
		return 2;
	}

	/**
	 * Same codes for one named provider; with permission, a disabled network provider gives 2.
	 */
	public int getStatus(String provider) {
		if (!hasPermission()) {
			return 1;
		}
		return manager.isProviderEnabled(provider) ? 0 : 2;
	}

	private boolean hasPermission() {
		return activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	private void requestUpdates() {
		boolean requested = false;
		// Each enabled provider gets its own subscription, at most one update per second, with no
		// minimum distance, delivered on the main looper. The game hears onLocationFailed only
		// when neither provider was enabled.
		for (String provider : providers) {
			if (manager.isProviderEnabled(provider)) {
				manager.requestLocationUpdates(provider, 1000, 0, listener, Looper.getMainLooper());
				requested = true;
			}
		}
		if (!requested) {
			NativeAPI.evalGL(JsScripts.jsPrefix + "onLocationFailed('location off')");
		}
	}

	public static void start() {
		NativeAPI.setupGPS();
		// Reads the instance that setupGPS leaves in NativeAPI.gpsUtils.
		final GpsUtils gps = NativeAPI.gpsUtils;
		if (gps.hasPermission()) {
			gps.requestUpdates();
		} else {
			gps.activity.runOnUiThread(() -> {
				gps.activity.requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, AppActivity.RequestCodeLocation);
			});
		}
	}

	public static void stop() {
		if (NativeAPI.gpsUtils != null) {
			NativeAPI.gpsUtils.manager.removeUpdates(NativeAPI.gpsUtils.listener);
		}
	}

	public static void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
		for (int result : grantResults) {
			if (result == PackageManager.PERMISSION_GRANTED) {
				NativeAPI.gpsUtils.requestUpdates();
				return;
			}
		}
		NativeAPI.evalGL(JsScripts.jsPrefix + "onLocationFailed('permission denied')");
	}
}
