/*
 * Drives WriteOrReadFavorisActivity through Robolectric in its three modes, picked by the
 * ACTIVITY_TYPE extra: 0 saves the current position, 1 adds a bookmark, 2 shows the saved position
 * read-only. Each test starts the screen with the fixed coordinates 48.85, 2.35 through open. In
 * the writing modes, validate fills both text fields and clicks validation. The test then checks
 * the default SharedPreferences and that MainActivity is the next activity started. Preferences
 * that a test needs beforehand are written before open.
 */
package fr.dalvonia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fr.dalvonia.R;

/**
 * L'écriture de la position enregistrée ou d'un favori, et la lecture de la position enregistrée.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteOrReadFavorisActivityTest {

	private Context context;
	private SharedPreferences prefs;
	private WriteOrReadFavorisActivity activity;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	// Ouvre l'écran comme MainActivity.launchWriteReadFavorisActivity
	private void open(int type) {
		Intent intent = new Intent(context, WriteOrReadFavorisActivity.class).putExtra("ACTIVITY_TYPE", type)
				.putExtra("LATITUDE", 48.85).putExtra("LONGITUDE", 2.35);
		// setup() runs the lifecycle through resume and makes the activity visible, so
		// findViewById and performClick act on its real layout.
		activity = Robolectric.buildActivity(WriteOrReadFavorisActivity.class, intent).setup().get();
	}

	private EditText edit(int id) {
		return (EditText) activity.findViewById(id);
	}

	// Saisit le nom et la description, puis valide
	private void validate(String name, String description) {
		edit(R.id.activity_read_write_name_edit_text).setText(name);
		edit(R.id.activity_read_write_position_description_edit_text).setText(description);
		activity.findViewById(R.id.activity_read_write_textView_validation).performClick();
	}

	private void assertBackToMain() {
		// getNextStartedActivity consumes the queued intent. If nothing was started it returns
		// null, and the chained call fails with a NullPointerException rather than an assertion
		// error.
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void saveCurrentLocationWithNameAndDescription() {
		open(0);
		validate("Parking", "Niveau -2");
		assertEquals("Parking", prefs.getString("savedPositionName", null));
		assertEquals("Niveau -2", prefs.getString("savedPositionDescription", null));
		// Coordinates are stored as floats, so the double extra 48.85 is compared as 48.85f with
		// zero delta.
		assertEquals(48.85f, prefs.getFloat("savedPositionLat", 0), 0);
		assertEquals(2.35f, prefs.getFloat("savedPositionLong", 0), 0);
		assertBackToMain();
	}

	@Test
	public void addBookmarkChecksTheName() {
		// The seeded slot 3 lets the duplicate check run. The test still expects the new bookmark
		// in slot 0, with both counters at "1".
		prefs.edit().putString("favoris_name_3", "Maison").commit();
		open(1);
		// Each pair is a name and the suffix of the string resource the toast must show. One
		// character, 21 characters and only spaces expect saisie_incorrecte, and the seeded name
		// expects deja_existant.
		String[][] cases = { { "a", "saisie_incorrecte" }, { "123456789012345678901", "saisie_incorrecte" }, { "   ", "saisie_incorrecte" },
				{ "Maison", "deja_existant" } };
		for (String[] c : cases) {
			validate(c[0], "");
			// The string is found by name with getIdentifier, so a renamed resource gives id 0 and
			// getString throws. The input name is the assertion message, so a failure tells which
			// case broke.
			assertEquals(c[0], context.getString(context.getResources().getIdentifier("activity_main_dialog_add_favoris_" + c[1], "string",
					context.getPackageName())), ShadowToast.getTextOfLatestToast());
			// No started activity means the screen stayed open after the rejected name.
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
		assertNull(prefs.getString("favoris_name_0", null));

		validate("Plage", "Sous le pin");
		assertEquals("Plage", prefs.getString("favoris_name_0", null));
		assertEquals("Sous le pin", prefs.getString("favoris_description_0", null));
		assertEquals(48.85f, prefs.getFloat("favoris_lat_0", 0), 0);
		// The counters are stored as strings, not ints.
		assertEquals("1", prefs.getString("nbFavoris", null));
		assertEquals("1", prefs.getString("nbFavorisMax", null));
		assertBackToMain();
	}

	@Test
	public void readCurrentLocationShowsItWithoutEditing() {
		prefs.edit().putString("savedPositionName", "Parking").putString("savedPositionDescription", "Niveau -2").commit();
		open(2);
		assertEquals("Parking", edit(R.id.activity_read_write_name_edit_text).getText().toString());
		assertEquals("Niveau -2", edit(R.id.activity_read_write_position_description_edit_text).getText().toString());
		assertFalse(edit(R.id.activity_read_write_name_edit_text).isEnabled());
		assertFalse(edit(R.id.activity_read_write_position_description_edit_text).isEnabled());
		// This mode clicks button_validation, not the textView_validation that validate uses.
		activity.findViewById(R.id.activity_read_write_button_validation).performClick();
		assertBackToMain();
	}
}
