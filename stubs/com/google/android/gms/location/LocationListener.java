/*
 * Stand-in pour Google Play Services (com.google.android.gms), que ne sert aucun dépôt ici :
 * seulement les membres qu'appelle DalvoNia.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
