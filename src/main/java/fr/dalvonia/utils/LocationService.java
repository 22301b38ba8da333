package fr.dalvonia.utils;

import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import fr.dalvonia.R;
import fr.dalvonia.activity.MainActivity;

/**
 * 
 * Classe qui permet d'initier le service LocationService. Permet d'observer les
 * variations de la position de l'utilisateur
 * 
 */
public class LocationService extends IntentService implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

	/*
	 * Code de requete de résolution
	 */
	public final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	/*
	 * TAILLE_KM = 1000, constante
	 */
	private final static int TAILLE_KM = 1000;
	/*
	 * TAILLE_MILES = 5280, constantes en feet (pieds)
	 */
	private final static int TAILLE_MILES = 5280;
	/*
	 * Taille maximale
	 */
	private int TAILLE_MAX = 10000;

	/**
	 * Interval approximatif
	 */
	private int UPDATE_INTERVALLE = 1000;
	/**
	 * Interval le plus rapide
	 */
	private int FASTED_UPDATE_INTERVALLE = 100;
	/*
	 * Le tag
	 */
	private String TAG = getClass().getSimpleName();
	/*
	 * Position sauvegardé
	 */
	private Location locationSaved;
	/*
	 * L'utilisateur
	 */
	private Location user;
	/*
	 * azimuth
	 */
	private float azimuth;
	/*
	 * angle vers la position sauvegardée
	 */
	private float angleBetween;
	/*
	 * Requete de location
	 */
	LocationRequest mLocationRequest;
	/*
	 * Client de localisation
	 */
	LocationClient mLocationClient;

	/*
	 * Est active si aucune position
	 */
	private boolean noSavedPosition;
	/*
	 * MainActivity
	 */
	private MainActivity mainActivity;

	/**
	 * Constructeur de la classe qui appelle la classe parranet pour le nom du
	 * service et l'instanciant
	 * 
	 * @param main
	 *            L'instance de l'activité
	 * 
	 */
	public LocationService(MainActivity main) {
		super("Fused Location");

		this.mainActivity = main;
		// A non-null placeholder, so the check in onLocationChanged passes. noSavedPosition starts
		// false, so distances are measured from this placeholder until setLocationSaved supplies
		// the real point.
		this.locationSaved = new Location("");

		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Updates come roughly every second, but are accepted as often as every 100 ms.
		mLocationRequest.setInterval(UPDATE_INTERVALLE);
		mLocationRequest.setFastestInterval(FASTED_UPDATE_INTERVALLE);
		// we build the location client
		mLocationClient = new LocationClient(mainActivity, this, this);
		// connect() is asynchronous; updates are requested only once onConnected runs.
		mLocationClient.connect();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Location location = intent
				.getParcelableExtra(LocationClient.KEY_LOCATION_CHANGED);
		if (location != null) {
			Log.d(TAG, "onHandleIntent " + location.getLatitude() + ","
					+ location.getLongitude());
		}

	}

	@Override
	public void onLocationChanged(Location loc) {
		// While the GPS provider is disabled, a fix is ignored entirely and user is not updated.
		if (loc != null && locationSaved != null
				&& mainActivity.getLocationManager().isProviderEnabled(
						LocationManager.GPS_PROVIDER)) {
			this.user = loc;
			if (!noSavedPosition) {
				// On calcul la distance

				Integer distCalculee = (int) locationSaved.distanceTo(loc);
				String distanceAffichage = distCalculee.toString();
				float accuracy = loc.getAccuracy();

				// On caclul et affiche les informations sur l'ecran
				calculAndDisplayDistance(distCalculee, distanceAffichage,
						accuracy);

				// On fait tourner la boussole pour la bonne direction
				computeAndUpdateDirection(loc);

			} else {
				// With no saved point, placeholder texts replace the distance and the cycling text
				// is cleared.
				mainActivity.getCycling().clearAnimation();
				mainActivity.getCycling().setText("");
				mainActivity.getDistance().setText("...");
				mainActivity.getMetres().setText(
						R.string.activity_main_aucune_position_1);
				mainActivity.getPrecision().setText(
						R.string.activity_main_aucune_position_2);
			}
		}

	}

	/**
	 * Lorsque le client de localisation est connecter on lui donne la requete, et
	 * qu'il ecoute
	 * 
	 * 
	 */
	@Override
	public void onConnected(Bundle dataBundle) {
		Log.d(TAG, "traces onConnected");
		mLocationClient.requestLocationUpdates(mLocationRequest, this);
	}

	@Override
	public void onDisconnected() {
		Log.d(TAG, "traces onDisconnected");

	}

	/**
	 * Lorsque la connexion a échoué
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (connectionResult.hasResolution()) {
			try {
				// Start an Activity that tries to resolve the error
				connectionResult.startResolutionForResult(mainActivity,
						CONNECTION_FAILURE_RESOLUTION_REQUEST);

			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
				showErrorDialog(connectionResult.getErrorCode());
			}
		} else {
			// Display the connection status
			showErrorDialog(connectionResult.getErrorCode());
		}
	}

	/**
	 * Stop les requete de location
	 */
	public void removeLocationUpdate() {
		// Nothing is removed before the client has connected.
		if (mLocationClient.isConnected()) {
			mLocationClient.removeLocationUpdates(this);
		}

	}

	/**
	 * Déconnecte le client de localisation
	 */
	public void disconnect() {
		mLocationClient.disconnect();
	}

	/**
	 * On demmande la localisation updates.
	 */
	public void requestLocationUpdate() {
		// Only acts while connected; before that, onConnected issues the request itself.
		if (mLocationClient.isConnected()) {
			mLocationClient.requestLocationUpdates(mLocationRequest, this);
		}

	}

	/**
	 * Permet de donner le bon angle de rotation a la boussole et a la fleche du
	 * nord. Elle fait un rotation avec le pivot de elle même.
	 * 
	 * @param loc
	 *            La location, pour avoir le bearing to
	 */
	public void computeAndUpdateDirection(Location loc) {

		// Pivots are computed once and cached in MainActivity's static fields, with 0 meaning not
		// yet computed, so a layout still reporting 0 is retried on the next fix. The expression
		// reduces to circle.left + circle.width/2 - compass.left, the circle's centre in the
		// compass's own coordinates: left 100, width 400 and compass left 150 give 150.
		if (MainActivity.PIVOT_X_COMPASS == 0) {
			// Pivot au centre du cercle, relatif à la boussole
			MainActivity.PIVOT_X_COMPASS = mainActivity.getCircle().getLeft()
					+ mainActivity.getCircle().getWidth() / 2
					- mainActivity.getCircle().getLeft()
					- (mainActivity.getCompass().getLeft() - mainActivity
							.getCircle().getLeft());

		}

		// Uses the circle's width as its height, so the circle is taken as square: top 50, compass
		// top 80 and width 400 give 170.
		if (MainActivity.PIVOT_Y_COMPASS == 0) {
			// Pivot au centre du cercle, relatif à la boussole
			MainActivity.PIVOT_Y_COMPASS = (mainActivity.getCircle().getTop()
					- mainActivity.getCompass().getTop() + (mainActivity
					.getCircle().getWidth() / 2));

		}
		mainActivity.getCompass().setPivotX(MainActivity.PIVOT_X_COMPASS);
		mainActivity.getCompass().setPivotY(MainActivity.PIVOT_Y_COMPASS);

		// Bearing from the saved point to the user, in degrees east of true north. Subtracting
		// from 180 turns the arrow back toward the saved point: azimuth 0 and bearing 90 give 180
		// - (-90) = 270, pointing west. Java's % keeps the sign, so the angle may fall outside
		// 0..360.
		angleBetween = locationSaved.bearingTo(loc);
		mainActivity.getCompass().setRotation(
				180 - ((azimuth - angleBetween) % 360));

		// On calcule pour le nord si il est visible
		if (mainActivity.isNorthArrowDisplayed()) {
			// si l'imageView du nord n'est pas affiché et qu'il doit l'etre
			if (mainActivity.getNorth().getVisibility() == View.INVISIBLE
					&& MainActivity.isUserWantNorthVisible()) {
				mainActivity.getNorth().setVisibility(View.VISIBLE);
			}
			if (MainActivity.PIVOT_X_NORTH == 0) {
				// Pivot au centre du cercle, relatif à la fleche du nord
				MainActivity.PIVOT_X_NORTH = mainActivity.getCircle().getLeft()
						+ mainActivity.getCircle().getWidth() / 2
						- mainActivity.getCircle().getLeft()
						- (mainActivity.getNorth().getLeft() - mainActivity
								.getCircle().getLeft());

			}

			if (MainActivity.PIVOT_Y_NORTH == 0) {
				// Pivot au centre du cercle, relatif à la fleche du nord
				MainActivity.PIVOT_Y_NORTH = (mainActivity.getCircle().getTop()
						- mainActivity.getNorth().getTop() + (mainActivity
						.getCircle().getWidth() / 2));

			}

			mainActivity.getNorth().setPivotX(MainActivity.PIVOT_X_NORTH);
			mainActivity.getNorth().setPivotY(MainActivity.PIVOT_Y_NORTH);

			// Turning the arrow opposite to the heading keeps it pointing north.
			mainActivity.getNorth().setRotation(-azimuth);

		}
	}

	/**
	 * Permet de calculer et afficher la distance et la precision (accuracy) à
	 * l'ecran.
	 * 
	 * @param distCalculee
	 * @param distanceAffichage
	 * @param accuracy
	 */
	private void calculAndDisplayDistance(Integer distCalculee,
			String distanceAffichage, float accuracy) {

		// le text "mètre ou kilomètre"
		int mOuKm;

		// Les textes des petites et grandes unités
		int idMetre;
		int idKm;

		// La précision et ses unitées
		String accuracy_unity;

		// Le pied à convertir en mètre
		double FOOT = 0.3048;

		// Le pied à convertir en FEET_IN_MILES
		int FEET_IN_MILES = 5280;

		// Taille de km ou miles
		int TAILLE_KM_OR_MILES;

		// On divise ou km ou miles
		int DIVIDE_KM_OR_MILES;

		// On vérifie si l'utilisateur a choisi miles
		if (mainActivity.getMiles()) {

			idMetre = R.string.activity_main_feet;
			idKm = R.string.activity_main_miles;
			// Metres to feet, truncated: 1000 m becomes 3280 ft. The accuracy is converted the
			// same way.
			distCalculee = (int) (distCalculee / FOOT);
			accuracy = (float) (accuracy / FOOT);
			TAILLE_KM_OR_MILES = FEET_IN_MILES;
			DIVIDE_KM_OR_MILES = TAILLE_MILES;
			TAILLE_MAX = 1000000;

			accuracy_unity = "ft";
		} else {

			idMetre = R.string.activity_main_metre;
			idKm = R.string.activity_main_kilometre;

			TAILLE_KM_OR_MILES = TAILLE_KM;
			DIVIDE_KM_OR_MILES = TAILLE_KM;

			accuracy_unity = "m";

		}

		mOuKm = idMetre;
		distanceAffichage = distCalculee.toString();

		// The larger unit is used strictly above 1000 m or 5280 ft, so exactly 1000 m still shows
		// as metres.
		if (distCalculee > TAILLE_KM_OR_MILES) {

			// The whole part plus the remainder fraction gives the exact quotient: 2500 m is 2 +
			// 500/1000 = 2.5 km.
			Double distCalculeeKm = distCalculee / DIVIDE_KM_OR_MILES
					+ ((double) (distCalculee % DIVIDE_KM_OR_MILES) / DIVIDE_KM_OR_MILES);

			mOuKm = idKm;
			distanceAffichage = distCalculeeKm.toString();
		}
		// The cycling text is cleared once a real distance is shown.
		if (!mainActivity.getCycling().getText().equals("")) {
			mainActivity.getCycling().clearAnimation();
			mainActivity.getCycling().setText("");
		}
		// Keeps about four characters: "12.345678" becomes "12.3", "123.456" loses its trailing
		// point to become "123", and a point at index 5 keeps five digits, so "12345.6" becomes
		// "12345".
		if (distanceAffichage.length() > 4) {
			if (distanceAffichage.indexOf(".") == 5) {
				distanceAffichage = distanceAffichage.substring(0, 5);
			} else {
				if (distanceAffichage.substring(3, 4).equals(".")) {
					distanceAffichage = distanceAffichage.substring(0, 3);
				} else {
					distanceAffichage = distanceAffichage.substring(0, 4);
				}
			}
		} else if (distanceAffichage.length() == 4) {
			if (distanceAffichage.substring(3, 4).equals(".")) {
				distanceAffichage = distanceAffichage.substring(0, 3);
			} else {
				distanceAffichage = distanceAffichage.substring(0, 4);
			}
		}
		mainActivity.getDistance().setText(distanceAffichage);

		// Accuracy is truncated to an int after any conversion, giving for example ±15m or ±49ft.
		mainActivity.getPrecision().setText(
				Html.fromHtml("&plusmn;") + " " + (int) accuracy
						+ accuracy_unity);

		if (mainActivity.getMetres().getText().equals("")
				|| !mainActivity.getMetres().getText().equals(mOuKm)) {
			mainActivity.getMetres().setText(mOuKm);
		}

		if ((distCalculee > TAILLE_KM && mainActivity.getMetres().getText()
				.equals(idMetre))
				|| (distCalculee < TAILLE_KM && mainActivity.getMetres().getText()
						.equals(idKm))) {
			mainActivity.getMetres().setText(mOuKm);
		}
	}

	/**
	 * Montre les erreurs de google services
	 * 
	 * @param errorCode
	 *            Le code d'erreur
	 */
	private void showErrorDialog(int errorCode) {
		Dialog errorDialog = new Dialog(mainActivity);
		errorDialog.setTitle("Connection failed");
		errorDialog.show();

	}

	// GETTERS

	public float getAzimuth() {
		return azimuth;
	}

	public float getAngleBetween() {
		return angleBetween;
	}

	public Location getLocationSaved() {
		return locationSaved;
	}

	public boolean isNoSavedPosition() {
		return noSavedPosition;
	}

	public Location getUserLocation() {
		return user;
	}

	// SETTERS

	public void setAzimuth(float azimuth) {
		this.azimuth = azimuth;
	}

	public void setAngleBetween(float angleBetween) {
		this.angleBetween = angleBetween;
	}

	public void setLocationSaved(Location locationSaved) {
		this.locationSaved = locationSaved;
	}

	public void setNoSavedPosition(boolean noSavedPosition) {
		this.noSavedPosition = noSavedPosition;
	}

	public void setUser(Location user) {

		this.user = user;
	}
}
