/*
 * Stand-in pour Google Play Services (com.google.android.gms), que ne sert aucun dépôt ici :
 * seulement les membres qu'appelle DalvoNia.
 */
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Les rappels d'un client des services.
 */
public interface GooglePlayServicesClient {

	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
