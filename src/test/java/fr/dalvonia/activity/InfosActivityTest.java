/*
 * Checks the settings screen of InfosActivity under Robolectric: the information panels, the
 * units, north-arrow and description choices, the foldable sections, the two-circle rate gesture
 * and the premium button. JUnit creates a new instance per test method, so each test starts from
 * its own activity, built when the fields are initialised. The helpers find views by id on that
 * activity. checked() reads a choice's state from whether its TextView shows the check-mark glyph
 * string.
 */
package fr.dalvonia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.dalvonia.R;

/**
 * L'écran des réglages : les informations, les choix enregistrés, les sections repliables, la note et la version premium.
 */
@RunWith(RobolectricTestRunner.class)
public class InfosActivityTest {

	/**
	 * Built in a field initialiser, so the activity exists before each test method runs, and prefs
	 * below read from it.
	 */
	private final InfosActivity activity = Robolectric.buildActivity(InfosActivity.class).setup().get();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private boolean checked(int id) {
		// A choice counts as selected only when its text equals the icon_font_check string. Any
		// other text, including empty, counts as unselected.
		return ((TextView) activity.findViewById(id)).getText().toString().equals(activity.getString(R.string.icon_font_check));
	}

	@Test
	public void showsTheFiveInformationsThatUnfoldOnATap() {
		// Each of the five containers hosts an information panel whose title must be non-empty.
		int[] containers = { R.id.informations_objectif_fragment_container, R.id.informations_toKnow_fragment_container,
				R.id.informations_saveLocation_fragment_container, R.id.informations_addBookmark_fragment_container,
				R.id.informations_changeBackground_fragment_container };
		for (int id : containers) {
			TextView title = activity.findViewById(id).findViewById(R.id.information_fragment_title);
			assertFalse(title.getText().toString().isEmpty());
		}

		// « À savoir » montre aussi son image
		View information = activity.findViewById(R.id.informations_toKnow_fragment_container);
		// The panel toggles on each tap of its layout. The first tap shows the explanations and
		// the image, and the second hides both again with GONE, not INVISIBLE.
		information.findViewById(R.id.information_fragment_layout).performClick();
		assertEquals(View.VISIBLE, information.findViewById(R.id.information_fragment_explications).getVisibility());
		assertEquals(View.VISIBLE, information.findViewById(R.id.information_fragment_image).getVisibility());
		information.findViewById(R.id.information_fragment_layout).performClick();
		assertEquals(View.GONE, information.findViewById(R.id.information_fragment_explications).getVisibility());
		assertEquals(View.GONE, information.findViewById(R.id.information_fragment_image).getVisibility());
	}

	@Test
	public void switchesWriteTheirPreferencesAndMoveTheCheck() {
		// Each unit choice writes its value and moves the check mark: the miles choice stores
		// miles, the km choice stores meter.
		click(R.id.activity_infos_layout_button_miles);
		assertEquals("miles", prefs.getString("metrics", null));
		assertTrue(checked(R.id.activity_infos_textView_button_miles));
		assertFalse(checked(R.id.activity_infos_textView_button_km));
		click(R.id.activity_infos_layout_button_km);
		assertEquals("meter", prefs.getString("metrics", null));
		assertTrue(checked(R.id.activity_infos_textView_button_km));
		assertFalse(checked(R.id.activity_infos_textView_button_miles));

		// The north choice stores no or yes in the same way, and only one of its two options shows
		// the check mark at a time.
		click(R.id.activity_infos_layout_button_north_no);
		assertEquals("no", prefs.getString("north", null));
		assertTrue(checked(R.id.activity_infos_textView_button_north_no));
		assertFalse(checked(R.id.activity_infos_textView_button_north_yes));
		click(R.id.activity_infos_layout_button_north_yes);
		assertEquals("yes", prefs.getString("north", null));
		assertTrue(checked(R.id.activity_infos_textView_button_north_yes));
		assertFalse(checked(R.id.activity_infos_textView_button_north_no));

		// La description est affichée par défaut : le premier appui la retire
		assertTrue(checked(R.id.activity_infos_textView_description_button_icon));
		click(R.id.activity_infos_textView_form_layout_description);
		assertEquals("no", prefs.getString("description", null));
		assertFalse(checked(R.id.activity_infos_textView_description_button_icon));
		click(R.id.activity_infos_textView_form_layout_description);
		assertEquals("yes", prefs.getString("description", null));
		assertTrue(checked(R.id.activity_infos_textView_description_button_icon));
	}

	@Test
	public void sectionTitleFoldsAndUnfoldsIt() {
		// { title, contenu } : chaque section commence repliée
		int[][] sections = { { R.id.activity_infos_layout_north, R.id.activity_infos_layout_form_north },
				{ R.id.activity_infos_layout_miles, R.id.activity_infos_layout_form_miles },
				{ R.id.activity_infos_layout_title_description, R.id.activity_infos_textView_form_layout_description },
				{ R.id.activity_infos_layout_premium, R.id.activity_infos_textView_button },
				{ R.id.activity_infos_layout_rate, R.id.activity_infos_layout_rate_interaction } };
		// For every pair the content starts GONE, and each tap on the title flips it, so two taps
		// bring back the folded state.
		for (int[] section : sections) {
			assertEquals(View.GONE, visibility(section[1]));
			click(section[0]);
			assertEquals(View.VISIBLE, visibility(section[1]));
			click(section[0]);
			assertEquals(View.GONE, visibility(section[1]));
		}
	}

	@Test
	public void holdingBothRateCirclesOpensTheStore() {
		// The rate section is unfolded first so that its two touch circles and the heart are laid
		// out.
		click(R.id.activity_infos_layout_rate);
		TextView heart = activity.findViewById(R.id.activity_infos_textView_button_rate_selected);
		// The heart's text size before the gesture is the baseline for the growth check.
		float size = heart.getTextSize();
		long t = SystemClock.uptimeMillis();
		// Un seul cercle ne suffit pas
		activity.findViewById(R.id.activity_infos_textView_button_rate_touch1).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Only a DOWN is sent to the first circle, so it counts as still held. Idling 1.5 s with
		// one circle held must not start any activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The second DOWN shares the same down time while the first circle is still held. After
		// another 1.5 s the heart must be larger and a view intent for this package's store page
		// must have started.
		activity.findViewById(R.id.activity_infos_textView_button_rate_touch2).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

		assertTrue(heart.getTextSize() > size);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=fr.dalvonia", intent.getDataString());
	}

	@Test
	public void premiumButtonOpensThePlusVersion() {
		// The premium button opens the store page of the separate plus package through a view
		// intent.
		click(R.id.activity_infos_textView_button);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://play.google.com/store/apps/details?id=fr.dalvoniaPlus", intent.getDataString());
	}
}
