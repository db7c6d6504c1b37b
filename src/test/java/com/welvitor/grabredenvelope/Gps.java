/*
 * Prepares the Robolectric environment so the AMap location SDK can locate the phone, then feeds
 * it simulated GPS fixes. on() grants location permissions, enables the GPS provider, gives the
 * package a signature and routes binds of APSService to a real service instance. It then starts a
 * client that keeps running and stores its first fix that has an address in the shared static
 * field located. on() must run before fix(). fix() pushes the same fix once per simulated second
 * until the caller's condition holds, and fails after a minute of wall-clock time.
 */
package com.welvitor.grabredenvelope;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.APSService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The phone's GPS as PLAN.md has the host side feed it to the AMap location SDK. */
final class Gps {

	/**
	 * The phone's own fix with the address AMap's reverse geocoding gave it. The app's one-shot clients are destroyed on
	 * their first fix, before the SDK's geocoding answers, so under Robolectric only a client that keeps running gets it.
	 */
	static AMapLocation located;

	private Gps() {
	}

	/**
	 * Location permitted and on with its GPS provider, the app package signed, AMap's location service bound on request,
	 * and the phone locating itself.
	 */
	static void on() {
		Application app = RuntimeEnvironment.getApplication();
		// Cleared so that a fix stored by an earlier test cannot satisfy a later wait.
		located = null;
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLocationEnabled(true);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Writes a fixed signature into the package info that the shadow package manager reports
		// for the app.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature("308201a53082010ea00302010202044d7b2c30")};
		APSService service = Robolectric.setupService(APSService.class);
		Intent bind = new Intent(app, APSService.class);
		// Any bind to APSService's component now gets the binder of the service created above, so
		// the bind reaches a service instance in this process.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, APSService.class), service.onBind(bind));
		AMapLocationClientOption option = new AMapLocationClientOption();
		// Address lookup is requested so that fixes come back with a city code. The listener below
		// depends on that city code.
		option.setNeedAddress(true);
		// A 1000 ms interval matches the one fix per simulated second that fix() feeds.
		option.setInterval(1000);
		AMapLocationClient phone = new AMapLocationClient(app);
		phone.setLocationOption(option);
		phone.setLocationListener(location -> {
			// Fixes that carry an error, or that arrive before reverse geocoding has filled the
			// city code, are ignored. located therefore only ever holds a geocoded fix.
			if (location.getErrorCode() == 0 && !location.getCityCode().isEmpty())
				located = location;
		});
		phone.startLocation();
	}

	/** Feeds a fix at a place, with its satellites, once a simulated second until the app has what it waits for. */
	static void fix(double latitude, double longitude, BooleanSupplier done) throws InterruptedException {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The deadline uses real time, because idleFor advances only the simulated clock. A
		// condition that never holds fails after 60 s.
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no fix taken");
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			location.setAccuracy(10);
			location.setAltitude(12);
			location.setTime(System.currentTimeMillis());
			// Stamped with the current wall and elapsed times so the fix reads as fresh rather
			// than stale.
			location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			Bundle extras = new Bundle();
			extras.putInt("satellites", 8);
			location.setExtras(extras);
			shadowOf(manager).simulateLocation(location);
			// Advancing the main looper by one simulated second runs the callbacks due in that
			// second, such as the client's 1000 ms interval.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// Gives work on other threads some real time to proceed before done is checked again.
			Thread.sleep(50);
		}
	}
}
