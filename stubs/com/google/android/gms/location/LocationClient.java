/*
 * Stand-in pour Google Play Services (com.google.android.gms), que ne sert aucun dépôt ici :
 * seulement les membres qu'appelle DalvoNia. Les positions viennent du LocationManager d'Android
 * (fournisseur GPS).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Le client de localisation : il passe chaque position du GPS à ses écouteurs.
 */
public class LocationClient {

	public static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

	private final LocationManager locationManager;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();
	private boolean connected;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.callbacks = callbacks;
	}

	/**
	 * Calls onConnected at once with a null hint, whereas the real client connects asynchronously;
	 * the failure listener is never called here.
	 */
	public void connect() {
		connected = true;
		callbacks.onConnected(null);
	}

	public void disconnect() {
		for (android.location.LocationListener relay : listeners.values()) {
			locationManager.removeUpdates(relay);
		}
		listeners.clear();
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		android.location.LocationListener relay = listeners.get(listener);
		if (relay == null) {
			relay = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(location);
				}
			};
			listeners.put(listener, relay);
		}
		// Priority and fastest interval are ignored here, and positions come only from the GPS
		// provider.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, relay, Looper.getMainLooper());
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener relay = listeners.remove(listener);
		if (relay != null) {
			locationManager.removeUpdates(relay);
		}
	}
}
