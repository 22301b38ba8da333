/*
 * Stand-in pour Google Play Services (com.google.android.gms), que ne sert aucun dépôt ici :
 * seulement les membres qu'appelle DalvoNia.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Le résultat d'une connexion aux services.
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Aucune activité de résolution n'existe ici.
	 */
	public boolean hasResolution() {
		// Always false here, unlike Play Services when a resolution exists.
		return false;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		throw new IntentSender.SendIntentException("Aucune résolution pour l'erreur " + errorCode);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
