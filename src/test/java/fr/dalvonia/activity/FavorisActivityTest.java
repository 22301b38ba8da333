/*
 * Drives the bookmarks screen under Robolectric. Each test writes bookmarks into the default
 * shared preferences in the app's key layout, builds the activity, then acts on the list through
 * row clicks, delete controls, synthetic swipes and the undo popup. The helpers share the
 * controller and listView fields that open sets, so open must run before row, delete or swipe.
 * Assertions check both the adapter and the preferences.
 */
package fr.dalvonia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fr.dalvonia.R;

/**
 * La listView des favoris : affichage, choix d'un favori, suppression (bouton ou glissement) et annulation.
 */
@RunWith(RobolectricTestRunner.class)
public class FavorisActivityTest {

	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private ActivityController<FavorisActivity> controller;
	private ListView listView;

	// Enregistre les favoris comme l'application (favoris_*_n), puis ouvre l'écran
	private FavorisActivity open(String... names) {
		SharedPreferences.Editor edit = prefs.edit();
		// Counts are stored as strings, and both the current count and the max equal the number of
		// names. Calling open() with no names therefore gives an empty list.
		edit.putString("nbFavoris", "" + names.length).putString("nbFavorisMax", "" + names.length);
		for (int i = 0; i < names.length; i++) {
			edit.putString("favoris_name_" + i, names[i]).putString("favoris_description_" + i, "près de " + names[i]);
			// Row i gets latitude 45+i and longitude 5+i, so the second bookmark sits at 46, 6,
			// which the tap test expects.
			edit.putFloat("favoris_lat_" + i, 45f + i).putFloat("favoris_lgn_" + i, 5f + i);
		}
		edit.commit();
		// setup() runs create, start and resume. A second call to open in the same test builds a
		// new activity and rebinds listView.
		controller = Robolectric.buildActivity(FavorisActivity.class).setup();
		listView = controller.get().findViewById(R.id.list);
		return controller.get();
	}

	// Le texte de la ligne à cette position, une fois la listView disposée
	private String row(int position) {
		// Idling the main looper lets the list lay out its rows first. getChildAt takes a child
		// index, which matches the adapter position only while the list is not scrolled.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) listView.getChildAt(position).findViewById(R.id.text)).getText().toString();
	}

	private void delete(int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// Presses the delete control inside that row instead of swiping.
		listView.getChildAt(position).findViewById(R.id.action_delete).performClick();
	}

	private PopupWindow popup() {
		// The undo popup is taken as the most recent popup window the application created.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private void swipe(float dx) {
		long t = SystemClock.uptimeMillis();
		// Every touch goes through the vertical middle of the first visible row, so each swipe
		// targets position 0.
		float y = listView.getChildAt(0).getHeight() / 2f;
		// Sends DOWN at x=10, one MOVE to 10+dx, then UP at the same point. The list has a single
		// move to decide whether this is a horizontal swipe before the release.
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + dx, y, 0));
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + dx, y, 0));
	}

	@Test
	public void listsTheBookmarksOrSaysThereAreNone() {
		FavorisActivity activity = open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_favoris_no_favoris).getVisibility());

		activity = open("Maison", "Travail");
		assertEquals(2, listView.getAdapter().getCount());
		assertEquals("Maison", row(0));
		assertEquals("Travail", row(1));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.activity_favoris_no_favoris).getVisibility());
	}

	@Test
	public void tapOnABookmarkMakesItTheSavedPosition() {
		FavorisActivity activity = open("Maison", "Travail");
		// Clicking position 1 must copy Travail's stored coordinates (46 and 6), its name and its
		// description into the saved-position keys, then return to MainActivity.
		listView.performItemClick(listView.getChildAt(1), 1, 1);

		assertEquals(46f, prefs.getFloat("savedPositionLat", 0), 0);
		assertEquals(6f, prefs.getFloat("savedPositionLong", 0), 0);
		assertEquals("Travail", prefs.getString("savedPositionName", null));
		assertEquals("près de Travail", prefs.getString("savedPositionDescription", null));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void deleteUndoThenDeleteForGood() {
		FavorisActivity activity = open("Maison", "Travail");
		// Deleting row 1 drops the adapter to one row at once and shows the undo popup.
		delete(1);
		assertEquals(1, listView.getAdapter().getCount());
		assertTrue(popup().isShowing());

		// L'annulation remet la ligne à sa place
		popup().getContentView().performClick();
		assertEquals("Maison", row(0));
		assertEquals("Travail", row(1));

		// Le bouton du tiroir confirme la suppression et recharge la listView depuis les préférences
		delete(0);
		// The reset control is the first child of the drawer's second child, so this lookup
		// depends on that exact layout.
		View reset = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.drawer)).getChildAt(1)).getChildAt(0);
		reset.performClick();
		assertFalse(popup().isShowing());
		// After the reset, Maison's keys at index 0 are gone while Travail stays under index 1,
		// which the later checks on the _1 keys rely on.
		assertFalse(prefs.contains("favoris_name_0"));
		assertEquals(1, listView.getAdapter().getCount());
		assertEquals("Travail", row(0));

		// En quittant l'écran, la suppression en attente est confirmée : toutes les clés du favori partent
		delete(0);
		// Pausing and stopping the activity with one delete pending must confirm it, removing
		// every key of that bookmark and leaving nbFavoris at 0.
		controller.pause().stop();
		for (String key : new String[] { "name", "description", "lat", "lgn" }) {
			assertFalse(key, prefs.contains("favoris_" + key + "_1"));
		}
		assertEquals("0", prefs.getString("nbFavoris", null));
	}

	@Test
	public void eachUndoRestoresTheLatestDelete() {
		open("Maison", "Travail", "Plage");
		// Both deletes hit position 0: first Maison, then Travail, which has moved up, leaving
		// Plage alone.
		delete(0);
		delete(0);
		assertEquals("Plage", row(0));

		// Undo works last-in first-out. The first press brings back Travail and the popup stays
		// because Maison is still pending. The second press restores Maison and hides the popup.
		popup().getContentView().performClick();
		assertEquals("Travail", row(0));
		assertTrue(popup().isShowing());
		popup().getContentView().performClick();
		assertEquals("Maison", row(0));
		assertEquals("Travail", row(1));
		assertEquals("Plage", row(2));
		assertFalse(popup().isShowing());
	}

	@Test
	public void swipePastHalfDeletesTheRow() {
		FavorisActivity activity = open("Maison", "Travail");
		// Un glissement court ramène la ligne
		swipe(2 * ViewConfiguration.get(activity).getScaledTouchSlop());
		// Twice the touch slop is enough to count as a horizontal swipe but is far below half the
		// row, so the row goes back and both rows remain.
		assertEquals(2, listView.getAdapter().getCount());

		// 0.6 of the width passes the half-width threshold, so the release removes row 0 and opens
		// the undo popup.
		swipe(listView.getWidth() * 0.6f);
		assertEquals("Travail", row(0));
		assertTrue(popup().isShowing());
	}
}
