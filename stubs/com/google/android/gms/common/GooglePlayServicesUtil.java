/*
 * Stand-in pour Google Play Services (com.google.android.gms), que ne sert aucun dépôt ici :
 * seulement les membres qu'appelle DalvoNia.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Vérifie la disponibilité des services : le stand-in est lui-même les services.
 */
public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS here; the real check can report missing or outdated services.
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Google Play Services : erreur " + errorCode).create();
	}
}
