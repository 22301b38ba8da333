/*
 * Runs MainActivity under Robolectric and feeds it simulated GPS positions, GNSS status changes,
 * sensor readings, clicks and touch events. It then checks the shown texts, the preferences,
 * toasts, dialogs and started intents. setUp marks the first-use dialog as done and picks meters,
 * so most tests start straight on the main screen. start() builds a fresh activity on each call
 * and stores it in the activity field that the view helpers read. Positions are placed due north
 * of the constant saved position, so the latitude offset sets the expected distance.
 */
package fr.dalvonia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import fr.dalvonia.R;

/**
 * L'écran principal : distance, boussole, enregistrement de la position, favoris, double tap, état du GPS.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	// La position enregistrée des tests
	private static final double LAT = 48.8566, LNG = 2.3522;

	private Context context;
	private SharedPreferences prefs;
	private LocationManager locationManager;
	private MainActivity activity;

	@Before
	public void setUp() {
		// Preferences and the location manager come from the application context, and the activity
		// built later reads the same preferences.
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Setting first_use to done skips the first-use dialog. The test that needs the dialog
		// removes this key before calling start.
		prefs.edit().putString("first_use", "done").putString("metrics", "meter").commit();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private ActivityController<MainActivity> start() {
		// Calling start again in one test creates a second activity, and earlier references still
		// point at the first one.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		return controller;
	}

	private void savePosition() {
		// The values are stored as floats, so the tests compare saved latitudes with (float) casts
		// rather than with the double constants.
		prefs.edit().putFloat("savedPositionLat", (float) LAT).putFloat("savedPositionLong", (float) LNG).commit();
	}

	// Une position du GPS à dLat degrés au nord de la position enregistrée, une seconde après la précédente
	private void fix(double dLat) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(LAT + dLat);
		location.setLongitude(LNG);
		// An accuracy of 5 m is what the distance line shows as ± 5m, or as ± 16ft in miles, since
		// 5 m is about 16.4 ft.
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The shadow delivers the position to listeners registered on the GPS provider. Idling
		// afterwards runs the UI updates that result from it.
		shadowOf(locationManager).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String distance() {
		// Joins the number, unit and precision texts with single spaces, matching the expected
		// strings below.
		return text(R.id.activity_main_textView_distance) + " " + text(R.id.activity_main_textView_distance_metres) + " "
				+ text(R.id.activity_main_textView_precision);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void firstUseDialogShowsUntilDontShowAgainIsTicked() {
		prefs.edit().remove("first_use").commit();
		start();
		// Right after start, the latest alert dialog is the first-use dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(context.getString(R.string.activity_main_dialog_first_use_title), shadowOf(dialog).getTitle().toString());

		((CheckBox) dialog.findViewById(R.id.activity_main_dialog_first_use_checkbox_dont_show_again)).setChecked(true);
		// With the box ticked, the negative button writes first_use=done. The next start then
		// shows no new dialog, so the latest alert dialog is still the same instance.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("done", prefs.getString("first_use", null));

		start();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void distanceToTheSavedPositionShowsUntilPause() {
		savePosition();
		ActivityController<MainActivity> controller = start();

		// One degree of latitude is about 111 km, so 0.0045° gives about 500 m and 0.1° about 11.1
		// km.
		fix(0.0045);
		assertEquals("500 mètres ± 5m", distance());
		fix(0.1);
		assertEquals("11.1 kilomètres ± 5m", distance());

		// Après onPause, les positions n'arrivent plus
		controller.pause();
		// This position would read 500 m. The text staying at 11.1 km shows that updates stop once
		// the activity is paused.
		fix(0.0045);
		assertEquals("11.1 kilomètres ± 5m", distance());
	}

	@Test
	public void distanceFormatsUnitsAndTruncates() {
		savePosition();
		prefs.edit().putString("metrics", "miles").commit();
		start();
		// In miles mode, a short distance is shown in feet and the accuracy in ft.
		fix(0.0009);
		assertEquals("324 pieds ± 16ft", distance());
		fix(0.1);
		assertEquals("6.90 miles ± 16ft", distance());

		prefs.edit().putString("metrics", "meter").commit();
		start();
		// Distances keep three significant digits, cut rather than rounded. 1.5° is about 166.8
		// km, shown as 166. 0.0089° is about 989.6 m, shown as 989. 0.0091° is about 1012 m, which
		// switches to kilometres as 1.01.
		fix(1.5);
		assertEquals("166 kilomètres ± 5m", distance());
		fix(0.0089);
		assertEquals("989 mètres ± 5m", distance());
		fix(0.0091);
		assertEquals("1.01 kilomètres ± 5m", distance());
	}

	@Test
	public void withNoSavedPositionAFixShowsNoPosition() {
		start();
		fix(0.1);
		// With no saved position, the number shows ... and the unit and precision fields hold the
		// two no-position strings.
		assertEquals("... " + context.getString(R.string.activity_main_aucune_position_1) + " "
				+ context.getString(R.string.activity_main_aucune_position_2), distance());
	}

	@Test
	public void sensorsTurnTheCompassAndNorthArrowUntilPause() {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// The shadow sensors are added before start so that the activity finds an accelerometer
		// and a magnetometer when it is created.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensorManager).addSensor(accelerometer);
		shadowOf(sensorManager).addSensor(magnetometer);
		ActivityController<MainActivity> controller = start();
		View compass = activity.findViewById(R.id.activity_main_image_compass);
		View north = activity.findViewById(R.id.activity_main_image_north);

		// Téléphone à plat, le Nord magnétique à sa droite : cap de 270°
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.81f }).build());
		// Traced through getRotationMatrix: gravity along +z and the field (20, 0, −40) give H =
		// E×A along −y and M along +x. getOrientation then yields atan2(−1, 0) = −90°, which wraps
		// to 270, and the north arrow's rotation is expected at −270.
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] { 20, 0, -40 }).build());
		assertEquals(-270, north.getRotation(), 0.5);
		assertEquals(View.VISIBLE, north.getVisibility());
		// The compass angle for the 270° reading, kept for comparison after the pause.
		float rotation = compass.getRotation();

		controller.pause();
		// With the field now along +y the azimuth would be 0°. After pause no listener is
		// registered, so the compass keeps its angle.
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] { 0, 20, -40 }).build());
		assertEquals(rotation, compass.getRotation(), 0);
		assertTrue(shadowOf(sensorManager).getListeners().isEmpty());

		controller.resume();
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] { 0, 20, -40 }).build());
		// After resume the same reading reaches the activity, and the compass moves away from its
		// 270° angle by more than 1°.
		assertNotEquals(rotation, compass.getRotation(), 1);
	}

	@Test
	public void northArrowIsHiddenWhenNorthIsNo() {
		prefs.edit().putString("north", "no").commit();
		start();
		assertEquals(View.GONE, activity.findViewById(R.id.activity_main_image_north).getVisibility());
	}

	@Test
	public void savePositionWithoutDescriptionAsksBeforeOverwriting() {
		prefs.edit().putString("description", "no").commit();
		start();
		ShadowToast.reset();
		click(R.id.activity_main_button_save_position);
		// Before any GPS position has arrived, saving only shows the searching toast.
		assertEquals(context.getString(R.string.activity_main_dialog_searching_location), toast());

		fix(0.1);
		// The text label next to the button also saves. With nothing saved yet in this test, it
		// writes straight away and shows the saved toast.
		click(R.id.activity_main_textView_save_position);
		assertEquals(context.getString(R.string.activity_main_dialog_position_saved), toast());
		assertEquals((float) (LAT + 0.1), prefs.getFloat("savedPositionLat", 0), 0);

		// Une position est déjà enregistrée : la question vient d'abord
		fix(0.2);
		// A position is already stored, so a dialog asks first. The stored latitude stays at
		// LAT+0.1 until the positive button is pressed.
		click(R.id.activity_main_button_save_position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.activity_main_dialog_save_position), shadowOf(dialog).getMessage().toString());
		assertEquals((float) (LAT + 0.1), prefs.getFloat("savedPositionLat", 0), 0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals((float) (LAT + 0.2), prefs.getFloat("savedPositionLat", 0), 0);
	}

	@Test
	public void savePositionWithDescriptionOpensTheWritingScreen() {
		start();
		fix(0.1);
		click(R.id.activity_main_button_save_position);
		// With descriptions on by default, saving opens WriteOrReadFavorisActivity with
		// ACTIVITY_TYPE 0 and the position's latitude, instead of writing the preferences
		// directly.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WriteOrReadFavorisActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("ACTIVITY_TYPE", -1));
		assertEquals(LAT + 0.1, intent.getDoubleExtra("LATITUDE", 0), 1e-6);
	}

	@Test
	public void descriptionButtonShowsOnlyWithADescription() {
		start();
		// Without a saved description the button is INVISIBLE. The second start reads the newly
		// stored description and shows the button.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.activity_main_button_description).getVisibility());

		prefs.edit().putString("savedPositionDescription", "Niveau -2").commit();
		start();
		click(R.id.activity_main_button_description);
		// Clicking the button opens the writing screen with ACTIVITY_TYPE 2.
		assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("ACTIVITY_TYPE", -1));
	}

	@Test
	public void addBookmarkThroughTheDialogChecksTheNameAndKeepsTheLimit() {
		// A bookmark named Maison is stored under index 5, which makes that name taken for the
		// duplicate check, while nbFavoris stays unset.
		prefs.edit().putString("description", "no").putString("favoris_name_5", "Maison").commit();
		start();
		click(R.id.activity_main_button_add_favoris);
		// Without a GPS position, adding a bookmark only shows the no-location toast.
		assertEquals(context.getString(R.string.activity_main_dialog_add_favoris_no_location), toast());

		fix(0.1);
		click(R.id.activity_main_textView_add_favoris);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText name = (EditText) dialog.findViewById(R.id.activity_main_dialog_add_favoris_editText_nom_favoris);
		// Each rejected name maps to a string-resource suffix. One character, 21 characters and
		// only spaces are incorrect entries, and Maison already exists. The expected toast is
		// looked up by building the resource name from the suffix.
		String[][] cases = { { "a", "saisie_incorrecte" }, { "123456789012345678901", "saisie_incorrecte" }, { "   ", "saisie_incorrecte" },
				{ "Maison", "deja_existant" } };
		for (String[] c : cases) {
			name.setText(c[0]);
			dialog.findViewById(R.id.activity_main_dialog_add_favoris_button_ok).performClick();
			assertEquals(c[0], context.getString(context.getResources().getIdentifier("activity_main_dialog_add_favoris_" + c[1], "string",
					context.getPackageName())), toast());
			// A rejected name keeps the dialog open for another try.
			assertTrue(dialog.isShowing());
		}
		name.setText("Parking");
		dialog.findViewById(R.id.activity_main_dialog_add_favoris_button_ok).performClick();
		assertFalse(dialog.isShowing());
		// A valid name goes to index 0 with the position's latitude, and the count becomes 1.
		assertEquals("Parking", prefs.getString("favoris_name_0", null));
		assertEquals((float) (LAT + 0.1), prefs.getFloat("favoris_lat_0", 0), 0);
		assertEquals("1", prefs.getString("nbFavoris", null));

		// La version gratuite garde un seul favori
		click(R.id.activity_main_button_add_favoris);
		assertEquals(context.getString(R.string.activity_main_dialog_add_favoris_limited_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The limit dialog appears instead of the name dialog, and nothing is written at index 1.
		assertNull(prefs.getString("favoris_name_1", null));
	}

	@Test
	public void addBookmarkWithDescriptionOpensTheWritingScreen() {
		start();
		fix(0.1);
		click(R.id.activity_main_button_add_favoris);
		// With descriptions on, adding a bookmark opens the writing screen with ACTIVITY_TYPE 1.
		assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("ACTIVITY_TYPE", -1));
	}

	@Test
	public void doubleTapCyclesTheBackgroundColour() {
		start();
		View container = activity.findViewById(R.id.activity_main_container);
		// Five colours in turn. The sixth entry repeats the first, showing that the cycle wraps
		// after five double taps.
		String[] cycle = { "#2980b9", "#000000", "#8e44ad", "#1abc9c", "#f39c12", "#2980b9" };
		for (String colour : cycle) {
			long t = SystemClock.uptimeMillis();
			float x = container.getWidth() / 2f, y = container.getHeight() / 2f;
			// DOWN, UP, DOWN, UP at the container's centre, 100 ms apart, make one double tap.
			// Idling afterwards lets the gesture handling run.
			for (int i = 0; i < 4; i++) {
				int action = i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
				container.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, action, x, y, 0));
			}
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(colour, prefs.getString("primary_color_bg_activity", null));
			// The chosen colour is both stored in the preferences and applied as the container's
			// ColorDrawable.
			assertEquals(android.graphics.Color.parseColor(colour), ((ColorDrawable) container.getBackground()).getColor());
		}
	}

	@Test
	public void gpsStatusShowsSearchingOrCross() {
		ActivityController<MainActivity> controller = start();
		shadowOf(locationManager).simulateGnssStatusStopped();
		shadowOf(Looper.getMainLooper()).idle();
		// A stopped GNSS status shows the cross glyph.
		assertEquals(context.getString(R.string.icon_font_cross_without_circle), text(R.id.activity_main_textView_cycling));

		ShadowToast.reset();
		// A first fix switches the status to the cycling glyph and shows the searching toast.
		shadowOf(locationManager).simulateGnssStatusFirstFix(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.icon_font_cycling_without_circle), text(R.id.activity_main_textView_cycling));
		assertEquals(context.getString(R.string.activity_main_dialog_searching_location), toast());

		// Une activité détruite (rotation de l'écran) ne suit plus le statut du GPS
		controller.pause().stop().destroy();
		shadowOf(locationManager).simulateGnssStatusStopped();
		shadowOf(Looper.getMainLooper()).idle();
		// The destroyed activity's text keeps the cycling glyph when GNSS stops again.
		assertEquals(context.getString(R.string.icon_font_cycling_without_circle), text(R.id.activity_main_textView_cycling));
	}

	@Test
	public void withGpsOffTheEnableLocationDialogOpensTheSettings() {
		// The GPS provider is turned off before start, so the activity opens the enable-location
		// dialog at launch.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.activity_main_dialog_enable_location), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog's positive button launches the system location source settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
