package fr.dalvonia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import fr.dalvonia.R;
import fr.dalvonia.utils.BearingToNorthProvider;
import fr.dalvonia.utils.GestureListener;
import fr.dalvonia.utils.LocationService;

import java.util.Locale;

/**
 * Activity principale de DalvoNia
 */
public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
		BearingToNorthProvider.ChangeEventListener {

	// Le LocationManager
	private LocationManager locationManager;

	/*
	 * : Les attribut défini ci-dessous, dupliquent les vues défini dans le fichier
	 * activity_main.xml
	 */
	/*********************************************/
	private TextView distance;

	private TextView circle;

	private TextView metres;

	private TextView precision;

	private TextView compass;

	private TextView north;

	private TextView cycling;

	private TextView infosButton;

	private TextView descriptionButton;

	private TextView favorisButton;

	private TextView favorisText;

	private View container;

	private TextView addFavorisButton;

	private TextView addFavorisText;

	private TextView addFavorisButtonDialogOk;

	private TextView addFavorisButtonDialogCancel;

	private TextView saveLocationButton;

	private TextView saveLocationText;
	/*********************************************/

	/*
	 * Attribut gérant la popup pour l'ajout de favoris
	 */
	private Dialog dialog;

	/**
	 * Les préférences
	 */
	private SharedPreferences prefs;

	// Boolean précisant si le GPS est activé ou non
	private boolean gpsEnable;

	// Le listener gérant les changements de localisation
	private LocationService locationListener;

	// Le callback du statut du GPS, retiré à la destruction de l'activité
	private GnssStatus.Callback gnssStatusCallback;

	private String provider;

	// toast pour les message d'information
	private Toast toast;

	// miles : true : Les mètres seront définis en Miles
	// miles : false : Les mètres seront définis en Mètres
	private boolean miles;

	// true si la flèche Nord doit être affiché
	private boolean northArrowDisplayed;

	/**
	 * La flèche Nord doit t'elle être visible
	 * 
	 * @return toujours true
	 */
	public static boolean isUserWantNorthVisible() {
		return true;
	}

	private static final int NB_FAVORIS_MAX = 1;

	// PIVOT : pour la compass et la fléche Nord
	public static float PIVOT_X_COMPASS = 0;

	public static float PIVOT_Y_COMPASS = 0;

	public static float PIVOT_Y_NORTH = 0;

	public static float PIVOT_X_NORTH = 0;

	// Détecteur de gestes
	private GestureDetector gestureDetector;

	/* Gestion du déplacement de la boussole */
	/******************************************/

	/**
	 * Fournit l'orientation de l'appareil par rapport au Nord
	 */
	private BearingToNorthProvider mBearingProvider;

	/**
	 * Un SensorManager
	 */
	private SensorManager mSensorManager;

	/**
	 * Le capteur de l'accéléromètre
	 */
	private Sensor accelerometer;

	/**
	 * Le capteur du magnétique
	 */
	private Sensor magnetometer;

	/**
	 * Les données de l'accéléromètre
	 */
	private float[] mGravity;

	/**
	 * Les données du magnétique
	 */
	private float[] mGeomagnetic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initAttributes must run first: it sets prefs, the views and locationListener, which
		// every later call in this method dereferences.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initAttributes();
		// Needs prefs and descriptionButton, so it can only come after initAttributes.
		updateDescriptionButtonVisibility();
		servicesConnected();
		gestionGPSStatus();
		gestionMetrics();
		gestionNorthArrow();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		showFavorisName();
		changeBackgroundColor();
		// false marks the call from onCreate, the only case where a disabled provider brings up
		// the enable-location dialog; onResume passes true and never shows it.
		enableLocation(false);
		initGestureDetector();
		dialogFirstUse();
		// Runs after dialogFirstUse, but dialogFirstUse writes first_use only when its dialog
		// closes, so both dialogs read the value stored before this start.
		dialogUpdateDescription();

		/* Gestion de la boussole */
		/**************************/

		mBearingProvider = new BearingToNorthProvider(this);
		// The provider is only created and wired here; it starts in onResume and stops in onPause.
		mBearingProvider.setChangeEventListener(this);

		/**************************/

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location updates and bearing events are paused while the activity is not visible, and
		// resumed in onResume.
		locationListener.removeLocationUpdate();
		mBearingProvider.stop();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		locationListener.requestLocationUpdate();
		mBearingProvider.start();
		changeBackgroundColor();
		enableLocation(true);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		locationListener.requestLocationUpdate();
		mBearingProvider.start();
		changeBackgroundColor();
		// Metrics are read again on restart so a "metrics" value changed while the activity was
		// stopped applies to the next distances shown.
		gestionMetrics();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerGnssStatusCallback in gestionGPSStatus, which onCreate calls exactly
		// once.
		locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
		locationListener.disconnect();
	}

	/**
	 * Cette méthode initialise tous les attributs
	 */
	private void initAttributes() {

		float[] rotationMatrix = new float[9];
		float[] I = new float[9];
		float[] gravite = new float[3];
		float[] magnitude = new float[3];
		SensorManager.getRotationMatrix(rotationMatrix, I, gravite, magnitude);

		Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		int rotation = display.getRotation();

		float[] outR = new float[9];

		/*
		 * Si le téléphone est en portrait, alors on effecte une rotation des coordonnées du repère referent de
		 * coordonnées.
		 */
		if (rotation == Surface.ROTATION_0) {
			SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_Y, outR);
		} else {
			SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, outR);
		}

		// Récupère le contenu principal de la vue pour gérer le changement de
		// couleur de fond.
		container = findViewById(R.id.activity_main_container);

		/****************************************************/
		distance = (TextView) findViewById(R.id.activity_main_textView_distance);

		precision = (TextView) findViewById(R.id.activity_main_textView_precision);

		circle = (TextView) findViewById(R.id.activity_main_icon_cicle);

		metres = (TextView) findViewById(R.id.activity_main_textView_distance_metres);
		/****************************************************/

		compass = (TextView) findViewById(R.id.activity_main_image_compass);
		/****************************************************/

		/******************************************/
		north = (TextView) findViewById(R.id.activity_main_image_north);

		// INVISIBLE keeps the arrow's layout space. The only other change in this class is
		// gestionNorthArrow switching it to GONE when the "north" preference is not "yes".
		north.setVisibility(View.INVISIBLE);
		/******************************************/

		cycling = (TextView) findViewById(R.id.activity_main_textView_cycling);
		/****************************************************/

		addFavorisButtonDialogOk = null;

		addFavorisButtonDialogCancel = null;

		saveLocationButton = (TextView) findViewById(R.id.activity_main_button_save_position);

		saveLocationText = (TextView) findViewById(R.id.activity_main_textView_save_position);

		infosButton = (TextView) findViewById(R.id.activity_main_button_info);

		descriptionButton = (TextView) findViewById(R.id.activity_main_button_description);

		favorisButton = (TextView) findViewById(R.id.activity_main_button_favoris);

		favorisText = (TextView) findViewById(R.id.activity_main_textView_favoris);

		addFavorisButton = (TextView) findViewById(R.id.activity_main_button_add_favoris);

		addFavorisText = (TextView) findViewById(R.id.activity_main_textView_add_favoris);

		/******************************************/

		// Boutons
		/******************************************/
		saveLocationButton.setOnClickListener(this);

		saveLocationText.setOnClickListener(this);

		infosButton.setOnClickListener(this);

		descriptionButton.setOnClickListener(this);

		addFavorisButton.setOnClickListener(this);

		addFavorisText.setOnClickListener(this);

		favorisButton.setOnClickListener(this);

		favorisText.setOnClickListener(this);
		/******************************************/

		// Listeners sur les boutons
		/******************************************/
		saveLocationButton.setOnTouchListener(this);

		saveLocationText.setOnTouchListener(this);

		infosButton.setOnTouchListener(this);

		descriptionButton.setOnTouchListener(this);

		container.setOnTouchListener(this);

		addFavorisButton.setOnTouchListener(this);

		addFavorisText.setOnTouchListener(this);

		favorisButton.setOnTouchListener(this);

		favorisText.setOnTouchListener(this);
		/******************************************/

		PreferenceManager.setDefaultValues(this, R.xml.prefs, true);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// -1.0 marks "no saved position". Only latitude is tested below, so a saved latitude of
		// exactly -1.0 is treated as having none.
		double latitude = prefs.getFloat("savedPositionLat", -1.0f);

		double longitude = prefs.getFloat("savedPositionLong", -1.0f);

		locationListener = new LocationService(this);

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		//Verification si une position est présente dans les prefs
		if(latitude != -1.0) {
			locationListener.setNoSavedPosition(false);
		}else {
			locationListener.setNoSavedPosition(true);
		}

		// Written even when nothing is saved, so the saved location then holds (-1, -1).
		locationListener.getLocationSaved().setLatitude(latitude);

		locationListener.getLocationSaved().setLongitude(longitude);

		// Latitude 0 on the user location means "no fix yet" for ajouterFavoris and
		// enregistrerPosition, so a fix exactly on the equator counts as no fix.
		locationListener.setUser(new Location(""));

		locationListener.getUserLocation().setLatitude(0);

		locationListener.getUserLocation().setLongitude(0);

		// Source du provider utilisé (GPS ou Network)
		provider = LocationManager.GPS_PROVIDER;

	}

	/**
	 * Cette méthode initialise le détecteur de geste
	 */
	private void initGestureDetector() {
		// Initialisation du détecteur de gestes
		gestureDetector = new GestureDetector(this, new GestureListener(container, prefs, getActionBar()));

		// Utile pour la position de l'appareil
		mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
		accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}

	/*****************************/
	/* A propos */
	/****************************/

	/**
	 * A propos de la première utilisation
	 */
	private void dialogFirstUse() {

		// "false" shows the dialog, "done" hides it for good, and "true" also hides it.
		// closeDialogFirstUse only ever writes "false" or "done".
		String neverShowMessage = prefs.getString("first_use", "false");

		if (!neverShowMessage.equals("true") && !neverShowMessage.equals("done")) {
			final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			View view = LayoutInflater.from(this).inflate(R.layout.activity_main_dialog_first_use, null);
			final CheckBox neverShowAgain = (CheckBox) view.findViewById(R.id.activity_main_dialog_first_use_checkbox_dont_show_again);

			dialog.setView(view);

			dialog.setTitle(R.string.activity_main_dialog_first_use_title);

			dialog.setMessage(R.string.activity_main_dialog_first_use_explications);

			dialog.setPositiveButton(R.string.activity_main_dialog_first_use_infos, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {

					Intent intent = new Intent(MainActivity.this, InfosActivity.class);

					if (toast != null) {
						toast.cancel();

					}

					startActivity(intent);
					closeDialogFirstUse(neverShowAgain);
				}
			});

			dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {

					closeDialogFirstUse(neverShowAgain);
				}
			});

			// Fires for every key event, down and up alike, so pressing Back stores the checkbox
			// state before the dialog closes.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

					closeDialogFirstUse(neverShowAgain);
					// Returning false leaves the key to the dialog's default handling, so Back
					// still dismisses it.
					return false;
				}
			});

			dialog.show();
		}
	}

	/**
	 * Ferme la première utilisation en enregistrant l'état de la checkbox
	 * 
	 * @param neverShowAgain
	 */
	private void closeDialogFirstUse(CheckBox neverShowAgain) {

		// Unchecked stores "false", so the dialog comes back on the next start; checked stores
		// "done".
		String checkBoxResult = "false";

		if (neverShowAgain.isChecked()) {
			checkBoxResult = "done";
		}

		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("first_use", checkBoxResult);

		editor.commit();

	}

	/**
	 * Message d'information paraissant si la dernière version à été lancée.
	 */
	private void dialogUpdateDescription() {

		String neverShowMessage = prefs.getString("update_description", "false");

		// Together these require first_use to be neither "false" nor "done" (for example "true"),
		// and update_description not to be "true".
		boolean firstUseNotDone = prefs.getString("first_use", "false").equals("false");

		boolean firstUseNotDismissed = !prefs.getString("first_use", "false").equals("done");

		if (!neverShowMessage.equals("true") && !firstUseNotDone && firstUseNotDismissed) {
			final AlertDialog.Builder dialog = new AlertDialog.Builder(this);

			dialog.setTitle(R.string.activity_main_dialog_description_update_title);

			dialog.setMessage(R.string.activity_main_dialog_description_update_explications);

			dialog.setPositiveButton(android.R.string.ok, null);

			dialog.setNegativeButton(R.string.activity_main_dialog_description_update_dont_show_again, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {

					closeDialogUpdateDescription();
				}
			});

			dialog.show();
		}
	}

	/**
	 * Ferme la popup à propos de la nouvelle version.
	 */
	private void closeDialogUpdateDescription() {

		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("update_description", "true");

		editor.commit();

	}

	/*************/

	/**
	 * Rend le bouton de description de la position enregistré visible si l'utilisateur à entré une description,
	 * invisible si la description est vide.
	 */
	private void updateDescriptionButtonVisibility() {

		// A missing or empty description hides the button. INVISIBLE keeps its place in the
		// layout.
		if (prefs.getString("savedPositionDescription", "").length() > 0) {

			descriptionButton.setVisibility(View.VISIBLE);
		} else {

			descriptionButton.setVisibility(View.INVISIBLE);
		}
	}

	/*************/

	/**
	 * Cette méthode est appelée lors d'un clic sur le bouton de validation de la popup d'ajout d'un favoris.</br>
	 * Elle vérifie le nom saisi puis enregistre le favoris
	 */
	private void verifierSaisieFavoris() {

		hideSoftKeyboard();
		EditText nomFavoris = (EditText) dialog.findViewById(R.id.activity_main_dialog_add_favoris_editText_nom_favoris);

		// Only plain spaces are removed. An all-space name is rejected, while the length limits
		// apply to the raw text: "  a " has length 4 and is accepted.
		String nomFavorisTrim = nomFavoris.getText().toString().replace(" ", "");

		// Valid names are 2 to 20 characters long, spaces included.
		if (nomFavoris.length() > 20 || nomFavoris.length() < 2 || nomFavorisTrim.isEmpty()) {

			if (toast != null) {
				toast.cancel();
			}

			toast = Toast.makeText(MainActivity.this, R.string.activity_main_dialog_add_favoris_saisie_incorrecte, Toast.LENGTH_SHORT);

			toast.show();
		} else {

			// If favoris already exists
			if (FavorisActivity.isFavorisExistant(prefs, nomFavoris.getText().toString())) {

				if (toast != null) {

					toast.cancel();
				}

				toast = Toast.makeText(MainActivity.this, R.string.activity_main_dialog_add_favoris_deja_existant, Toast.LENGTH_SHORT);

				toast.show();
			} else {

				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(MainActivity.this, R.string.activity_main_dialog_add_favoris_saved, Toast.LENGTH_SHORT);
				toast.show();
				// The favourite takes the user location at the moment OK is pressed, not when the
				// dialog was opened.
				saveFavoris(nomFavoris.getText().toString());

				dialog.dismiss();
			}
		}
	}

	/**
	 * Permet de sauvegarder un favoris dans les préférences.
	 * 
	 * @param nomFavoris
	 */
	private void saveFavoris(String nomFavoris) {

		// Both counters are stored as strings, so parseInt throws NumberFormatException on a
		// non-numeric value.
		int nbFavorisMax = Integer.parseInt(prefs.getString("nbFavorisMax", "0"));

		int nbFavoris = Integer.parseInt(prefs.getString("nbFavoris", "0"));

		// Ouverture du fichier de préférences
		SharedPreferences.Editor editor = prefs.edit();

		// Ajout
		editor.putString("favoris_name_" + nbFavorisMax, nomFavoris);

		// Stored as float: near latitude 45 one float step is about 3.8e-6 degrees, roughly 0.4 m.
		editor.putFloat("favoris_lat_" + nbFavorisMax, (float) locationListener.getUserLocation().getLatitude());

		editor.putFloat("favoris_lgn_" + nbFavorisMax, (float) locationListener.getUserLocation().getLongitude());

		nbFavorisMax++;

		editor.putString("nbFavoris", Integer.valueOf(nbFavoris + 1).toString());

		editor.putString("nbFavorisMax", Integer.valueOf(nbFavorisMax).toString());

		editor.commit();

	}

	/**
	 * On ajout le favoris à la position actuelle si le GPS fonctionne et si la localisation est correctement calculée
	 */
	private void ajouterFavoris() {

		// A favourite needs a last known fix from the provider, the provider enabled, and a
		// non-zero user latitude.
		if (locationManager.getLastKnownLocation(provider) != null && locationManager.isProviderEnabled(provider) && locationListener.getUserLocation().getLatitude() != 0) {

			// Si l'utilisateur ne possède pas le nombre maximun de favoris
			if (!nbFavorisMax()) {

				// Si la dsecription est activé
				if (prefs.getString("description", "yes").equals("yes")) {
					// ACTIVITY_TYPE values used in this class: 0 saves the position, 1 adds a
					// favourite, 2 opens the saved description.
					launchWriteReadFavorisActivity(1);
				}
				// Vérifications lorsque la description est désactivé
				else {
					ajouterFavorisDialog();
				}
			} else {

				AlertDialog.Builder ad = new AlertDialog.Builder(this);

				// Titre de l'alerte
				ad.setTitle(R.string.activity_main_dialog_add_favoris_limited_title)

						// Message d'erreur
						.setMessage(R.string.activity_main_dialog_add_favoris_limited)

						// Action d'annulation correspond au bouton "Retour"
						.setCancelable(true)

						// Quand on clic sur le bouton, on ferme la fenêtre
						// d'erreur
						.setNeutralButton(android.R.string.ok, null);

				ad.create().show();

			}
		} else {
			if (toast != null) {
				toast.cancel();
			}
			toast = Toast.makeText(MainActivity.this, R.string.activity_main_dialog_add_favoris_no_location, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Lance la popup d'ajout de favoris après l'avoir initialisé
	 */
	private void ajouterFavorisDialog() {
		// A new Dialog replaces the field each time, so the OK and Cancel handlers always act on
		// the most recently opened one.
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.activity_main_add_favoris);
		dialog.setTitle(R.string.activity_main_dialog_add_favoris_title);
		addFavorisButtonDialogCancel = (TextView) dialog.findViewById(R.id.activity_main_dialog_add_favoris_button_cancel);
		addFavorisButtonDialogOk = (TextView) dialog.findViewById(R.id.activity_main_dialog_add_favoris_button_ok);

		addFavorisButtonDialogOk.setOnClickListener(this);

		addFavorisButtonDialogCancel.setOnClickListener(this);

		addFavorisButtonDialogOk.setOnTouchListener(this);

		addFavorisButtonDialogCancel.setOnTouchListener(this);

		dialog.show();
	}

	/**
	 * Retourne true si l'utilisateur à atteint le nombre de favoris autorisé
	 * @return
	 */
	private boolean nbFavorisMax() {

		//Utilisateur maximum
		int nbFavoris = Integer.parseInt(prefs.getString("nbFavoris", "0"));

		return (nbFavoris >= NB_FAVORIS_MAX);

	}

	/**
	 * Affiche le nom du favoris s'il existe
	 */
	private void showFavorisName() {
		String savedPositionName = prefs.getString("savedPositionName", "");
		// Names of one character are not shown. The empty name written by savePositionIntoPrefs
		// leaves the current text unchanged.
		if (savedPositionName.length() > 1) {
			saveLocationText.setText(savedPositionName);
		}
	}

	/**
	 * Modifie la couleur de fond.
	 */
	private void changeBackgroundColor() {
		// parseColor throws IllegalArgumentException if the stored value is not a colour it can
		// parse.
		String color = prefs.getString("primary_color_bg_activity", "#16a085");
		// Appliquer le thème suivant la préférence de l'utilisateur
		container.setBackgroundColor(Color.parseColor(color));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		// Runs on every focus change. Example: frame 1000 px, circle 600 px and compass 80 px give
		// a padding of (1000 - 600) / 2 - 80 = 120.
		int heigthFrameLayout = findViewById(R.id.activity_main_frame_layout).getHeight();

		int padding = ((heigthFrameLayout - circle.getHeight()) / 2) - compass.getHeight();

		// The padding is passed as a height in pixels; a result of -1 or -2 would be read as
		// MATCH_PARENT or WRAP_CONTENT.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding);

		findViewById(R.id.activity_main_padding).setLayoutParams(param);

		north.setPadding(0, padding, 0, 0);

	}

	/**
	 * Vérifie si l'utilisateur est dans un pays anglophone, Si c'est le cas les préférences seront en miles</br>
	 * Res:String prefs["metrics"] == "miles"
	 */
	private void gestionMetrics() {

		// The test below is a substring match on a string such as "en_US".
		String locale = Locale.getDefault().toString();

		SharedPreferences.Editor edit = prefs.edit();

		// With no stored value, English locales default to miles and all others to meters, and the
		// choice is saved.
		if (prefs.getString("metrics", "null").equals("null") && locale.contains("en")) {
			miles = true;

			edit.putString("metrics", "miles");
		} else if (prefs.getString("metrics", "null").equals("null")) {
			miles = false;

			edit.putString("metrics", "meter");
		} else {
			// A stored value is honoured only for English locales. For other locales it is
			// overwritten with "meter". An unknown stored value leaves miles as it was.
			if (locale.contains("en")) {

				String m = prefs.getString("metrics", "null");

				if (m.equals("meter")) {
					miles = false;
				} else if (m.equals("miles")) {
					miles = true;
				}
			} else {
				miles = false;

				edit.putString("metrics", "meter");
			}
		}
		// Committed on every call, even when nothing was put.
		edit.commit();
	}

	/**
	 * Gestion du statue du GPS et de modifier l'activity en fonction </br>
	 */
	private void gestionGPSStatus() {

		// onStopped shows the cross icon, and onFirstFix restarts the "searching" state and clears
		// the readings.
		gnssStatusCallback = new GnssStatus.Callback() {
			@Override
			public void onStopped() {
				providerIsNotEnable();
			}

			@Override
			public void onFirstFix(int ttffMillis) {
				providerIsEnable();
			}
		};
		// Registered from the main thread in onCreate, so the callbacks run on that thread and may
		// update views.
		locationManager.registerGnssStatusCallback(gnssStatusCallback);
	}

	/**
	 * Vérifie si la localisation est activé, Si ce n'est pas le cas, demande à l'utilisateur d'activer la position.
	 */
	private void enableLocation(boolean onResume) {

		gpsEnable = locationManager.isProviderEnabled(provider);

		// Only the onCreate call asks the user to enable location; an onResume call with the
		// provider off changes nothing.
		if (!gpsEnable && !onResume) {
			dialogEnableLocation();
			providerIsNotEnable();
		}

		gpsEnable = locationManager.isProviderEnabled(provider);

		if (gpsEnable) {
			providerIsEnable();
		}
	}

	/**
	 * La demande de l'activation du GPS
	 */
	private void dialogEnableLocation() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(R.string.activity_main_dialog_enable_location)

				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						goToLocationParameters();
					}
				}).setNegativeButton(android.R.string.no, null);

		builder.setTitle(R.string.activity_main_dialog_enable_location_title);

		builder.setIcon(android.R.drawable.ic_menu_myplaces);

		builder.show();
	}

	/**
	 * Sauvegarde la position dans les préférences
	 */
	private void enregistrerPosition() {

		if (locationManager.isProviderEnabled(provider)) {
			Log.d("", "LOCATION : " + locationListener.getLocationSaved() + "  " + locationListener.getUserLocation().getLatitude());

			// Latitude 0 means no fix yet, so the "searching" toast is shown instead.
			if (locationListener.getLocationSaved() != null && locationListener.getUserLocation().getLatitude() != 0) {

				// With no saved position, it is saved at once. Otherwise the user must confirm
				// overwriting it.
				if (locationListener.isNoSavedPosition()) {

					Log.d("", "LOCATION : is no saved position");

					if (prefs.getString("description", "yes").equals("yes")) {
						launchWriteReadFavorisActivity(0);
					}

					else {
						// Informe l'utilisateur que sa position à bien été
						// sauvegardé
						if (toast != null) {
							toast.cancel();
						}

						toast = Toast.makeText(MainActivity.this, R.string.activity_main_dialog_position_saved, Toast.LENGTH_SHORT);

						toast.show();

						// Modifie le texte du boutton correspondant à la
						// sauvegarde de la position
						saveLocationText.setText(R.string.activity_main_enregistrer_position);

						savePositionIntoPrefs();

						updateDescriptionButtonVisibility();
					}
				}

				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					builder.setMessage(R.string.activity_main_dialog_save_position);

					builder.setTitle(R.string.activity_main_dialog_save_position_title);

					builder.setIcon(android.R.drawable.ic_menu_save);

					builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

							if (prefs.getString("description", "yes").equals("yes")) {
								launchWriteReadFavorisActivity(0);
							} else {
								if (toast != null) {
									toast.cancel();

								}
								toast = Toast.makeText(MainActivity.this, R.string.activity_main_dialog_position_saved, Toast.LENGTH_SHORT);
								toast.show();
								saveLocationText.setText(R.string.activity_main_enregistrer_position);
								savePositionIntoPrefs();
								updateDescriptionButtonVisibility();
							}
						}
					}).setNegativeButton(android.R.string.no, null);
					builder.show();
				}
			} else {
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(MainActivity.this, R.string.activity_main_dialog_searching_location, Toast.LENGTH_SHORT);
				toast.show();
			}
		} else {
			dialogEnableLocation();
		}
	}

	/**
	 * Lance la deuxieme activity permettant de remplir la description des favoris ou de la postion enregistré
	 * 
	 * @param activityType
	 */
	private void launchWriteReadFavorisActivity(int activityType) {
		Intent intent = new Intent(MainActivity.this, WriteOrReadFavorisActivity.class);

		Bundle extra = new Bundle();

		extra.putInt("ACTIVITY_TYPE", activityType);

		extra.putDouble("LATITUDE", locationListener.getUserLocation().getLatitude());

		extra.putDouble("LONGITUDE", locationListener.getUserLocation().getLongitude());

		intent.putExtras(extra);

		if (toast != null) {

			toast.cancel();
		}

		startActivity(intent);
	}

	/**
	 * Mis à jour de la position enregistré dans les préférences.
	 */
	private void savePositionIntoPrefs() {

		Log.d("", "LOCATION 2 : " + locationManager.getLastKnownLocation(provider));

		// The in-memory saved location comes from the provider's last known fix, while the prefs
		// receive the listener's user location; the two can differ, and the last known fix can be
		// null.
		locationListener.setLocationSaved(locationManager.getLastKnownLocation(provider));

		// Ouverture du fichier de préférences
		SharedPreferences.Editor edit = prefs.edit();
		// The old name and description are cleared so they are not attached to the new position;
		// updateDescriptionButtonVisibility then hides the description button.
		edit.putString("savedPositionName", "");
		edit.putString("savedPositionDescription", "");
		edit.putFloat("savedPositionLat", (float) locationListener.getUserLocation().getLatitude());
		edit.putFloat("savedPositionLong", (float) locationListener.getUserLocation().getLongitude());
		edit.commit();

		locationListener.setNoSavedPosition(false);
	}

	public void providerIsEnable() {

		if (toast != null) {
			toast.cancel();
		}

		toast = Toast.makeText(MainActivity.this, R.string.activity_main_dialog_searching_location, Toast.LENGTH_SHORT);
		toast.show();

		metres.setText("");
		precision.setText("");
		distance.setText("");

		cycling.setText(R.string.icon_font_cycling_without_circle);

		Animation myFadeInAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.loading);

		myFadeInAnimation.reset();
		// Clearing first restarts the loading animation from its beginning if it is already
		// running.
		cycling.clearAnimation();
		cycling.startAnimation(myFadeInAnimation);

	}

	/**
	 * Changement de l'état du fournisseur du GPS
	 */
	public void providerIsNotEnable() {
		cycling.clearAnimation();
		cycling.setText(R.string.icon_font_cross_without_circle);
		distance.setText("");
		precision.setText("");
		metres.setText("");
	}

	/**
	 * Gestion des clics sur les boutons
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.activity_main_button_description:

				launchWriteReadFavorisActivity(2);
				break;

			case R.id.activity_main_button_info:
				Intent intent = new Intent(this, InfosActivity.class);

				if (toast != null) {
					toast.cancel();

				}

				startActivity(intent);
				break;

			case R.id.activity_main_button_save_position:
				enregistrerPosition();
				break;

			case R.id.activity_main_textView_save_position:
				enregistrerPosition();
				break;

			case R.id.activity_main_button_favoris:

				Intent intentFavoris = new Intent(this, FavorisActivity.class);

				if (toast != null) {
					toast.cancel();
				}

				startActivity(intentFavoris);

				break;
			case R.id.activity_main_textView_favoris:

				Intent intentFavoris2 = new Intent(this, FavorisActivity.class);

				if (toast != null) {
					toast.cancel();
				}

				startActivity(intentFavoris2);

				break;
			case R.id.activity_main_button_add_favoris:
				ajouterFavoris();
				break;

			case R.id.activity_main_textView_add_favoris:
				ajouterFavoris();
				break;
			// dialog is non-null here, because these buttons exist only after
			// ajouterFavorisDialog.
			case R.id.activity_main_dialog_add_favoris_button_cancel:
				dialog.dismiss();
				break;

			case R.id.activity_main_dialog_add_favoris_button_ok:
				verifierSaisieFavoris();
				break;

			default:
				break;
		}

	}

	/**
	 * Modofication de l'apparence de la vue lors d'un clique sur un bouton
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Si aucun touché ne correspond à un bouton,
		// l'évenement est envoyé au détecteur de gestes
		boolean result = false;

		// Si l'item sélectionné n'est pas un bouton (mais des containers ou le main container)
		if (v.getId() == R.id.activity_main_container || v.getId() == R.id.activity_main_layout_add_favoris
				|| v.getId() == R.id.activity_main_layout_favoris) {

			// Only ACTION_DOWN and ACTION_UP are handled, so a cancelled press can leave a button
			// dark. A touch on the background resets the favourite buttons to white.
			favorisButton.setTextColor(Color.WHITE);
			favorisText.setTextColor(Color.WHITE);

			addFavorisButton.setTextColor(Color.WHITE);
			addFavorisText.setTextColor(Color.WHITE);
			// Résultat du détecteur de gestes
			result = gestureDetector.onTouchEvent(event);
			// Si l'item est un bouton
		} else {
			// onDown
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				switch (v.getId()) {
					case R.id.activity_main_button_description:
						descriptionButton.setTextColor(Color.DKGRAY);
						break;
					case R.id.activity_main_button_info:
						infosButton.setTextColor(Color.DKGRAY);
						break;
					case R.id.activity_main_button_save_position:

						saveLocationButton.setTextColor(Color.DKGRAY);

						saveLocationText.setTextColor(Color.DKGRAY);

						break;

					case R.id.activity_main_textView_save_position:

						saveLocationButton.setTextColor(Color.DKGRAY);

						saveLocationText.setTextColor(Color.DKGRAY);

						break;

					case R.id.activity_main_button_favoris:

						favorisButton.setTextColor(Color.DKGRAY);
						favorisText.setTextColor(Color.DKGRAY);

						break;
					case R.id.activity_main_textView_favoris:

						favorisButton.setTextColor(Color.DKGRAY);
						favorisText.setTextColor(Color.DKGRAY);

						break;

					case R.id.activity_main_button_add_favoris:

						addFavorisButton.setTextColor(Color.DKGRAY);
						addFavorisText.setTextColor(Color.DKGRAY);

						break;
					case R.id.activity_main_textView_add_favoris:

						addFavorisButton.setTextColor(Color.DKGRAY);
						addFavorisText.setTextColor(Color.DKGRAY);

						break;

					case R.id.activity_main_dialog_add_favoris_button_cancel:

						// The dialog buttons give feedback through their background rather than
						// their text colour; ACTION_UP restores the border drawable.
						addFavorisButtonDialogCancel.setBackgroundColor(Color.parseColor("#eae8e8"));

						break;

					case R.id.activity_main_dialog_add_favoris_button_ok:

						addFavorisButtonDialogOk.setBackgroundColor(Color.parseColor("#eae8e8"));

						break;

					default:
						break;

				}
			} // onUp
			else if (event.getAction() == MotionEvent.ACTION_UP) {

				switch (v.getId()) {
					case R.id.activity_main_button_description:

						descriptionButton.setTextColor(Color.WHITE);
						break;
					case R.id.activity_main_button_info:
						infosButton.setTextColor(Color.WHITE);
						break;

					case R.id.activity_main_button_save_position:

						saveLocationButton.setTextColor(Color.WHITE);

						saveLocationText.setTextColor(Color.WHITE);
						break;

					case R.id.activity_main_textView_save_position:

						saveLocationButton.setTextColor(Color.WHITE);

						saveLocationText.setTextColor(Color.WHITE);
						break;


					case R.id.activity_main_button_favoris:

						favorisButton.setTextColor(Color.WHITE);
						favorisText.setTextColor(Color.WHITE);

						break;

					case R.id.activity_main_textView_favoris:

						favorisButton.setTextColor(Color.WHITE);
						favorisText.setTextColor(Color.WHITE);

						break;

					case R.id.activity_main_button_add_favoris:

						addFavorisButton.setTextColor(Color.WHITE);
						addFavorisText.setTextColor(Color.WHITE);

						break;

					case R.id.activity_main_textView_add_favoris:

						addFavorisButton.setTextColor(Color.WHITE);
						addFavorisText.setTextColor(Color.WHITE);

						break;

					case R.id.activity_main_dialog_add_favoris_button_cancel:

						addFavorisButtonDialogCancel.setBackgroundResource(R.drawable.border);

						break;

					case R.id.activity_main_dialog_add_favoris_button_ok:

						addFavorisButtonDialogOk.setBackgroundResource(R.drawable.border);

						break;
					default:
						break;
				}
			}
		}
		return result;
	}

	/**
	 * Permet de cacher le clavier après la saisie du nom d'un favoris
	 */
	protected void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Uses the OK button's window token, so it depends on the add-favourite dialog having been
		// built.
		imm.hideSoftInputFromWindow(addFavorisButtonDialogOk.getWindowToken(), 0);

	}

	public TextView getCircle() {
		return circle;
	}

	public TextView getDistance() {
		return distance;
	}

	public TextView getPrecision() {
		return precision;
	}

	public TextView getMetres() {
		return metres;
	}

	public TextView getCycling() {
		return cycling;
	}

	public TextView getCompass() {
		return compass;
	}

	public TextView getNorth() {
		return north;
	}

	public boolean isNorthArrowDisplayed() {
		return northArrowDisplayed;
	}

	public boolean getMiles() {
		return miles;
	}

	public LocationManager getLocationManager() {
		return locationManager;
	}

	public void setGpsEnable(boolean gpsEnable) {
		this.gpsEnable = gpsEnable;
	}

	/**
	 * Vérifie la disponibilité des services de Google Play
	 */
	private void servicesConnected() {

		// Check that Google Play services is available

		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		// If Google Play services is not available
		if (resultCode != ConnectionResult.SUCCESS) {
			// When a dialog is available, dismissing it finishes the activity. If getErrorDialog
			// returns null, the activity carries on without Play services.
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, LocationService.CONNECTION_FAILURE_RESOLUTION_REQUEST);

			if (errorDialog != null) {
				errorDialog.setTitle("Google Play Services error");
				errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						MainActivity.this.finish();

					}
				});
				errorDialog.show();
			}
		}
	}

	/**
	 * Masque la flèche Nord si elle est désactivée dans les préférences
	 */
	private void gestionNorthArrow() {

		if (prefs.getString("north", "yes").equals("yes")) {
			northArrowDisplayed = true;

		} else {
			northArrowDisplayed = false;

			north.setVisibility(View.GONE);
		}

	}

	@Override
	public void onBearingChanged(double bearing) {

		Log.d("", "BEARING : " + bearing);
		// Every bearing event recomputes the direction from the current user location, which may
		// still be the (0, 0) placeholder.
		locationListener.setAzimuth((float) bearing);

		locationListener.computeAndUpdateDirection(locationListener.getUserLocation());
	}

	private void goToLocationParameters() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(intent);
	}

}
