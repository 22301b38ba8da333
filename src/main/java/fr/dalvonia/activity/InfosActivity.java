/*
 * Runs an information and settings screen whose collapsible sections let the user choose distance
 * units, a north option and a description option, each stored as a string in default shared
 * preferences, plus sections for rating and a premium version. onCreate wires views and listeners
 * in initAttributes, adds five information fragments on first creation, then paints the background
 * and action bar in the stored primary color. Clicks either toggle a section's visibility or write
 * a preference and swap check and blank icons, while touches only darken and restore text colors;
 * touches on the background container go to a gesture detector. Rating needs both circle views
 * held at once: a growing animation then runs, and if neither circle is released before it ends, a
 * toast is shown and the store page opens.
 */
package fr.dalvonia.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import fr.dalvonia.R;
import fr.dalvonia.fragment.InformationFragment;
import fr.dalvonia.utils.FontSizeScaleAnimation;
import fr.dalvonia.utils.GestureListener;
import fr.dalvonia.utils.PulseAnimation;

import java.util.Locale;

public class InfosActivity extends FragmentActivity implements View.OnTouchListener, View.OnClickListener {
	private TextView premium, miles, rate, iconMeter, meterButton, iconMiles, milesButton, iconNorthYes, iconNorthNo, northNoButton, northYesButton, north, premiumButton;
	private View fond, premiumExplication;
	private SharedPreferences prefs;
	private GestureDetector gestureDetector;
	private Animation rateAnimation;
	private TextView rateButtonTouch1, rateButtonTouch2, rateButtonSelected, descriptionButtonIcon, descriptionButtonLabel, descriptionExplications;
	private LinearLayout milesForm, northForm, rateInteraction;
	private View descriptionLayout;
	private PulseAnimation pulseAnimation;
	/**
	 * circleLeftPressed and circleRightPressed track whether each rating circle is currently held;
	 * rateTouchComplete stays true only while a full two-circle hold is animating; each
	 * is...Selected flag records whether its collapsible section is expanded.
	 */
	private boolean circleLeftPressed = false, circleRightPressed = false, rateTouchComplete, isMilesSelected, isRateSelected, isNorthSelected, isDescriptionSelected, isPremiumSelected;
	private final boolean amazon = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the default window transition with the push-left pair when this screen opens.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		setContentView(R.layout.activity_infos);

		initAttributes();
		// initAttributes must run before changeBackgroundColor, which reads prefs and fond, both
		// assigned there.
		initInformationFragments(savedInstanceState);
		changeBackgroundColor();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Applying the same pair on pause gives the transition away from this screen the push-left
		// animation as well.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void initInformationFragments(Bundle savedInstanceState) {
		// The fragment manager re-creates added fragments itself after a configuration change, so
		// they are added only on a fresh start; adding them again would put duplicates in each
		// container.
		if (savedInstanceState == null) {
			// Each fragment gets a title string, an explanation string, an icon string and a flag;
			// only the "to know" entry passes true.
			Fragment fragment = InformationFragment.newInstance(R.string.activity_infos_but, R.string.activity_infos_but_explications, R.string.icon_font_info, false);
			getSupportFragmentManager().beginTransaction().add(R.id.informations_objectif_fragment_container, fragment).commit();
			fragment = InformationFragment.newInstance(R.string.activity_infos_a_savoir, R.string.activity_infos_a_savoir_explications, R.string.icon_font_question, true);
			getSupportFragmentManager().beginTransaction().add(R.id.informations_toKnow_fragment_container, fragment).commit();
			fragment = InformationFragment.newInstance(R.string.activity_infos_enregistrer_position, R.string.activity_infos_enregistrer_position_explications, R.string.icon_font_pin, false);
			getSupportFragmentManager().beginTransaction().add(R.id.informations_saveLocation_fragment_container, fragment).commit();
			fragment = InformationFragment.newInstance(R.string.activity_infos_ajouter_favoris, R.string.activity_infos_ajouter_favoris_explications, R.string.icon_font_heart_add, false);
			getSupportFragmentManager().beginTransaction().add(R.id.informations_addBookmark_fragment_container, fragment).commit();
			fragment = InformationFragment.newInstance(R.string.activity_infos_changer_fond, R.string.activity_infos_changer_fond_explications, R.string.icon_font_color, false);
			getSupportFragmentManager().beginTransaction().add(R.id.informations_changeBackground_fragment_container, fragment).commit();
		}
	}

	private void initAttributes() {
		// With readAgain true the XML defaults are applied on every start, but setDefaultValues
		// only fills keys that have no value yet, so choices already stored are kept.
		PreferenceManager.setDefaultValues(this, R.xml.prefs, true);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		fond = findViewById(R.id.activity_infos_container);
		// The container's touches feed the gesture detector and reset press highlights in the else
		// branch of onTouch.
		fond.setOnTouchListener(this);

		meterButton = (TextView) findViewById(R.id.activity_infos_textView_button_km);
		milesButton = (TextView) findViewById(R.id.activity_infos_textView_button_miles);
		iconMeter = (TextView) findViewById(R.id.activity_infos_textView_km);
		iconMiles = (TextView) findViewById(R.id.activity_infos_textView_miles);

		// Each choice row gets both listeners: onTouch shows the pressed color and returns false,
		// so the click still reaches onClick, which stores the choice.
		findViewById(R.id.activity_infos_layout_button_km).setOnTouchListener(this);
		findViewById(R.id.activity_infos_layout_button_miles).setOnTouchListener(this);
		findViewById(R.id.activity_infos_layout_button_km).setOnClickListener(this);
		findViewById(R.id.activity_infos_layout_button_miles).setOnClickListener(this);

		northYesButton = (TextView) findViewById(R.id.activity_infos_textView_button_north_yes);
		northNoButton = (TextView) findViewById(R.id.activity_infos_textView_button_north_no);
		iconNorthYes = (TextView) findViewById(R.id.activity_infos_textView_north_yes);
		iconNorthNo = (TextView) findViewById(R.id.activity_infos_textView_north_no);
		findViewById(R.id.activity_infos_layout_button_north_no).setOnTouchListener(this);
		findViewById(R.id.activity_infos_layout_button_north_no).setOnClickListener(this);
		findViewById(R.id.activity_infos_layout_button_north_yes).setOnTouchListener(this);
		findViewById(R.id.activity_infos_layout_button_north_yes).setOnClickListener(this);

		premiumExplication = findViewById(R.id.activity_infos_textView_explications_premium);
		premiumButton = (TextView) findViewById(R.id.activity_infos_textView_button);
		findViewById(R.id.activity_infos_layout_premium).setOnClickListener(this);
		
		rateButtonSelected = (TextView) findViewById(R.id.activity_infos_textView_button_rate_selected);
		rateButtonTouch1 = (TextView) findViewById(R.id.activity_infos_textView_button_rate_touch1);
		rateButtonTouch2 = (TextView) findViewById(R.id.activity_infos_textView_button_rate_touch2);
		rateButtonTouch1.setOnClickListener(this);
		rateButtonTouch1.setOnTouchListener(this);
		rateButtonTouch2.setOnClickListener(this);
		rateButtonTouch2.setOnTouchListener(this);
		
		descriptionButtonIcon = (TextView) findViewById(R.id.activity_infos_textView_description_button_icon);
		descriptionButtonLabel = (TextView) findViewById(R.id.activity_infos_textView_description_button_label);
		descriptionExplications = (TextView) findViewById(R.id.activity_infos_textView_explications_description);
		descriptionLayout = findViewById(R.id.activity_infos_textView_form_layout_description);
		findViewById(R.id.activity_infos_layout_title_description).setOnClickListener(this);
		descriptionLayout.setOnClickListener(this);
		descriptionLayout.setOnTouchListener(this);
		
		rate = (TextView) findViewById(R.id.activity_infos_textView_explications_rate);
		rateInteraction = (LinearLayout) findViewById(R.id.activity_infos_layout_rate_interaction);

		miles = (TextView) findViewById(R.id.activity_infos_textView_explications_miles);
		milesForm = (LinearLayout) findViewById(R.id.activity_infos_layout_form_miles);

		north = (TextView) findViewById(R.id.activity_infos_textView_explications_north);
		northForm = (LinearLayout) findViewById(R.id.activity_infos_layout_form_north);

		// Every flag is set to true and then each toggle is called once, which flips it to false
		// and hides its content, so all five sections start collapsed; clicking a section title
		// later calls the same toggle to expand it.
		isMilesSelected = isRateSelected = isNorthSelected = isDescriptionSelected = isPremiumSelected = true;
		setVisibleSectionNorth();
		setVisibleSectionMiles();
		setVisibleSectionRate();
		setVisibleSectionDescription();
		setVisibleSectionPremium();
		findViewById(R.id.activity_infos_layout_miles).setOnClickListener(this);
		findViewById(R.id.activity_infos_layout_rate).setOnClickListener(this);
		findViewById(R.id.activity_infos_layout_north).setOnClickListener(this);

		// The miles section appears only when the default locale string contains "en", for example
		// "en_US"; for "fr_FR" it is hidden and the metrics choice cannot be reached.
		if (Locale.getDefault().toString().contains("en")) {
			findViewById(R.id.activity_infos_section_miles).setVisibility(View.VISIBLE);
			// With the "null" default, a metrics key holding neither "meter" nor "miles" matches
			// no branch, and both icons keep the text set in the layout.
			if (prefs.getString("metrics", "null").equals("meter")) {
				meterButton.setText(R.string.icon_font_check);
				milesButton.setText(R.string.icon_font_blank);
			} else if (prefs.getString("metrics", "null").equals("miles")) {
				meterButton.setText(R.string.icon_font_blank);
				milesButton.setText(R.string.icon_font_check);
			}
		} else {
			findViewById(R.id.activity_infos_section_miles).setVisibility(View.GONE);
		}

		// A missing north key counts as "yes", so the yes option is checked by default.
		if (prefs.getString("north", "yes").equals("yes")) {
			northNoButton.setText(R.string.icon_font_blank);
			northYesButton.setText(R.string.icon_font_check);
		} else {
			northYesButton.setText(R.string.icon_font_blank);
			northNoButton.setText(R.string.icon_font_check);
		}

		// Built only after fond and prefs are assigned, since the listener is given both.
		gestureDetector = new GestureDetector(this, new GestureListener(fond, prefs, getActionBar()));

		initDescriptionButton();
	}

	private void initDescriptionButton() {
		// Uses the same "yes" default as the description case in onClick, so the icon and label
		// shown here match the value a later click will flip.
		if (prefs.getString("description", "yes").equals("yes")) {
			descriptionButtonIcon.setText(R.string.icon_font_check);
			descriptionButtonLabel.setText(R.string.activity_infos_description_button_label_enable);
		} else {
			descriptionButtonIcon.setText(R.string.icon_font_blank);
			descriptionButtonLabel.setText(R.string.activity_infos_description_button_label_disable);
		}
	}

	@SuppressLint("NewApi")
	private void changeBackgroundColor() {
		// Color.parseColor accepts strings such as "#16a085" and throws IllegalArgumentException
		// for one it cannot parse, so a malformed stored color stops onCreate.
		fond.setBackgroundColor(Color.parseColor(getPrimaryColor()));
		// The action bar is tinted only on API 18 and above; on older versions only the container
		// changes color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getPrimaryColor())));
		}
	}

	/**
	 * @return the primaryColor
	 */
	private String getPrimaryColor() {
		// Falls back to "#16a085" when no color has been stored.
		return prefs.getString("primary_color_bg_activity", "#16a085");
	}

	private void launchInverseAnimation() {
		// Cleared before the old animation is cleared, so the end callback of the growing
		// animation, whenever it fires, sees false and does not open the store.
		rateTouchComplete = false;
		rateButtonSelected.clearAnimation();
		// Built from the text size reached at release minus 20 pixels: if the text is at 50 px,
		// the animation gets 30 and 10. No listener is attached, so its end triggers nothing.
		rateAnimation = new FontSizeScaleAnimation(rateButtonSelected, rateButtonSelected.getTextSize() - 20, 10);
		rateAnimation.setFillAfter(true);
		rateAnimation.setDuration(1000);
		rateAnimation.reset();
		rateButtonSelected.startAnimation(rateAnimation);
	}
	
	private void launchAnimation() {
		// Built with arguments 10 and 80, fill-after and a 1000 ms duration; its listener acts
		// only if rateTouchComplete is still true at the end, meaning neither circle was released
		// while it ran.
		rateAnimation = new FontSizeScaleAnimation(rateButtonSelected, 10, 80);
		rateAnimation.reset();
		rateAnimation.setFillAfter(true);
		rateAnimation.setDuration(1000);
		// Set before the animation starts so that a release during it can clear the flag through
		// launchInverseAnimation.
		rateTouchComplete = true;
		rateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (rateTouchComplete) {
					Toast.makeText(InfosActivity.this, R.string.activity_infos_rate_toast, Toast.LENGTH_LONG).show();
					// Opens the page for this running app, since getPackageName returns its own
					// package.
					launchStore(getPackageName());
				}
			}
		});
		rateButtonSelected.clearAnimation();
		rateButtonSelected.startAnimation(rateAnimation);
	}

	private void launchStore(String appPackageName) {
		// The market scheme is handled by an installed store app; without one, startActivity
		// throws ActivityNotFoundException and the web page for the same id is opened instead.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}
	
	/**
	 * Takes one View and returns nothing, the form a layout onClick attribute requires; it opens
	 * the web store page of a separate package with no market-scheme attempt, unlike launchStore.
	 */
	public void goToPremiumVersionOnPlayStore(View v){
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=fr.dalvoniaPlus")));
	}

	@Override
	public void onClick(View v) {
		// An editor is taken on every click, but only the choice cases write to it; commit is
		// synchronous, so the value is saved before onClick returns.
		SharedPreferences.Editor edit = prefs.edit();
		switch (v.getId()) {
		case R.id.activity_infos_layout_premium:
			setVisibleSectionPremium();
			break;
		case R.id.activity_infos_layout_miles:
			setVisibleSectionMiles();
			break;
		// Selection is shown by text: the chosen row gets the check icon and the other the blank
		// icon, then the key is saved; the north cases follow the same pattern.
		case R.id.activity_infos_layout_button_km:
			meterButton.setText(R.string.icon_font_check);
			milesButton.setText(R.string.icon_font_blank);
			edit.putString("metrics", "meter");
			edit.commit();
			break;
		case R.id.activity_infos_layout_button_miles:
			meterButton.setText(R.string.icon_font_blank);
			milesButton.setText(R.string.icon_font_check);
			edit.putString("metrics", "miles");
			edit.commit();
			break;
		case R.id.activity_infos_layout_north:
			setVisibleSectionNorth();
			break;
		case R.id.activity_infos_layout_button_north_yes:
			northYesButton.setText(R.string.icon_font_check);
			northNoButton.setText(R.string.icon_font_blank);
			edit.putString("north", "yes");
			edit.commit();
			break;
		case R.id.activity_infos_layout_button_north_no:
			northYesButton.setText(R.string.icon_font_blank);
			northNoButton.setText(R.string.icon_font_check);
			edit.putString("north", "no");
			edit.commit();
			break;
		case R.id.activity_infos_layout_title_description:
			setVisibleSectionDescription();
			break;
		case R.id.activity_infos_textView_form_layout_description:
			// Reads the stored value, not the icon, so the toggle flips whatever is saved; a
			// missing key counts as "yes", so the first click writes "no".
			if (prefs.getString("description", "yes").equals("yes")) {
				descriptionButtonIcon.setText(R.string.icon_font_blank);
				descriptionButtonLabel.setText(R.string.activity_infos_description_button_label_disable);
				edit.putString("description", "no");
			} else {
				descriptionButtonIcon.setText(R.string.icon_font_check);
				descriptionButtonLabel.setText(R.string.activity_infos_description_button_label_enable);
				edit.putString("description", "yes");
			}
			edit.commit();
			break;
		case R.id.activity_infos_layout_rate:
			setVisibleSectionRate();
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Stays false for the seven listed views, so the touch is not consumed and each view's
		// click listener still fires after the release.
		boolean result = false;
		// Only these views get press handling; touches from any other view using this listener,
		// here the container, take the else branch.
		if (v.getId() == R.id.activity_infos_layout_button_km || v.getId() == R.id.activity_infos_layout_button_miles || v.getId() == R.id.activity_infos_textView_button_rate_touch1
				|| v.getId() == R.id.activity_infos_textView_button_rate_touch2 || v.getId() == R.id.activity_infos_textView_form_layout_description
				|| v.getId() == R.id.activity_infos_layout_button_north_no || v.getId() == R.id.activity_infos_layout_button_north_yes) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				switch (v.getId()) {
				case R.id.activity_infos_layout_button_km:
					iconMeter.setTextColor(Color.DKGRAY);
					meterButton.setTextColor(Color.DKGRAY);
					break;
				case R.id.activity_infos_layout_button_miles:
					iconMiles.setTextColor(Color.DKGRAY);
					milesButton.setTextColor(Color.DKGRAY);
					break;
				case R.id.activity_infos_layout_button_north_yes:
					iconNorthYes.setTextColor(Color.DKGRAY);
					northYesButton.setTextColor(Color.DKGRAY);
					break;
				case R.id.activity_infos_layout_button_north_no:
					iconNorthNo.setTextColor(Color.DKGRAY);
					northNoButton.setTextColor(Color.DKGRAY);
					break;
				case R.id.activity_infos_textView_form_layout_description:
					descriptionButtonIcon.setTextColor(Color.DKGRAY);
					descriptionButtonLabel.setTextColor(Color.DKGRAY);
					break;
				// Pressing one circle while the other is held starts the rate animation; pressing
				// it alone makes the other circle pulse with arguments 15 and 35 over 500 ms.
				// Trace: left down pulses right; right down while left is held calls
				// launchAnimation; releasing either within 1000 ms calls launchInverseAnimation
				// and the store does not open.
				case R.id.activity_infos_textView_button_rate_touch1:
					circleLeftPressed = true;
					if (circleRightPressed) {
						launchAnimation();
					} else {
						pulseAnimation = new PulseAnimation(rateButtonTouch2, 15, 35);
						pulseAnimation.reset();
						pulseAnimation.setFillAfter(true);
						pulseAnimation.setDuration(500);
						rateButtonTouch2.startAnimation(pulseAnimation);
					}
					break;
				case R.id.activity_infos_textView_button_rate_touch2:
					circleRightPressed = true;
					if (circleLeftPressed) {
						launchAnimation();
					} else {
						pulseAnimation = new PulseAnimation(rateButtonTouch1, 15, 35);
						pulseAnimation.reset();
						pulseAnimation.setFillAfter(true);
						pulseAnimation.setDuration(500);
						rateButtonTouch1.startAnimation(pulseAnimation);
					}
					break;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				switch (v.getId()) {
				case R.id.activity_infos_layout_button_km:
					iconMeter.setTextColor(Color.WHITE);
					meterButton.setTextColor(Color.WHITE);
					break;
				case R.id.activity_infos_layout_button_miles:
					iconMiles.setTextColor(Color.WHITE);
					milesButton.setTextColor(Color.WHITE);
					break;
				case R.id.activity_infos_layout_button_north_yes:
					iconNorthYes.setTextColor(Color.WHITE);
					northYesButton.setTextColor(Color.WHITE);
					break;
				case R.id.activity_infos_layout_button_north_no:
					iconNorthNo.setTextColor(Color.WHITE);
					northNoButton.setTextColor(Color.WHITE);
					break;
				case R.id.activity_infos_textView_form_layout_description:
					descriptionButtonIcon.setTextColor(Color.WHITE);
					descriptionButtonLabel.setTextColor(Color.WHITE);
					break;
				case R.id.activity_infos_textView_button_rate_touch1:
					// When both circles were held, releasing one reverses the growth and cancels
					// the store launch; otherwise only the pulse started on press is stopped. This
					// circle's flag is cleared either way.
					if (circleLeftPressed && circleRightPressed) {
						launchInverseAnimation();
					} else {
						pulseAnimation.cancel();
					}
					circleLeftPressed = false;
					break;
				case R.id.activity_infos_textView_button_rate_touch2:
					if (circleLeftPressed && circleRightPressed) {
						launchInverseAnimation();
					} else {
						pulseAnimation.cancel();
					}
					circleRightPressed = false;
					break;
				default:
					iconMeter.setTextColor(Color.WHITE);
					meterButton.setTextColor(Color.WHITE);
					iconMiles.setTextColor(Color.WHITE);
					milesButton.setTextColor(Color.WHITE);
					break;
				}
			}
		} else {
			// A release on the container restores every press color except the description pair,
			// stops any running pulse and clears both circle flags.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				iconMeter.setTextColor(Color.WHITE);
				meterButton.setTextColor(Color.WHITE);
				iconMiles.setTextColor(Color.WHITE);
				milesButton.setTextColor(Color.WHITE);
				northNoButton.setTextColor(Color.WHITE);
				northYesButton.setTextColor(Color.WHITE);
				iconNorthNo.setTextColor(Color.WHITE);
				iconNorthYes.setTextColor(Color.WHITE);
				if (pulseAnimation != null) {
					pulseAnimation.cancel();
				}
				if (circleLeftPressed) {
					circleLeftPressed = false;
				}
				if (circleRightPressed) {
					circleRightPressed = false;
				}
			}
			// Every container event, not just the release, goes to the gesture detector, whose
			// return value decides whether the container consumes the touch.
			result = gestureDetector.onTouchEvent(event);
		}
		return result;
	}

	private void setVisibleSectionDescription() {
		// Each section toggle flips its flag and hides or shows the section's explanation and form
		// together; the premium, miles and north toggles share this shape.
		if (isDescriptionSelected) {
			descriptionLayout.setVisibility(View.GONE);
			descriptionExplications.setVisibility(View.GONE);
			isDescriptionSelected = false;
		} else {
			descriptionLayout.setVisibility(View.VISIBLE);
			descriptionExplications.setVisibility(View.VISIBLE);
			isDescriptionSelected = true;
		}
	}
	
	private void setVisibleSectionRate() {
		if (isRateSelected) {
			rate.setVisibility(View.GONE);
			rateInteraction.setVisibility(View.GONE);
			isRateSelected = false;
		} else {
			rate.setVisibility(View.VISIBLE);
			rateInteraction.setVisibility(View.VISIBLE);
			isRateSelected = true;
			
			// Posting defers the scroll until after the next layout pass, when the newly shown
			// views count toward the content height, so fullScroll reaches the real bottom.
			getScrollView().post(new Runnable() {
			    @Override
			    public void run() {
			        getScrollView().fullScroll(View.FOCUS_DOWN);
			    }
			});
		
		}
	}
	
	private ScrollView getScrollView(){
		// Uses the same container id as fond, so the cast holds only while that view is a
		// ScrollView in the layout.
		return (ScrollView) findViewById(R.id.activity_infos_container);
	}

	/**
	 * Toggles only the explanation and form inside the miles section; for locales without "en" the
	 * whole section is gone, so its title cannot be clicked.
	 */
	private void setVisibleSectionMiles() {
		if (isMilesSelected) {
			miles.setVisibility(View.GONE);
			milesForm.setVisibility(View.GONE);
			isMilesSelected = false;
		} else {
			miles.setVisibility(View.VISIBLE);
			milesForm.setVisibility(View.VISIBLE);
			isMilesSelected = true;
		}
	}

	/**
	 * Hides or shows the premium explanation and its button; since all sections start collapsed,
	 * the first click on the premium row expands it.
	 */
	private void setVisibleSectionPremium() {
		if (isPremiumSelected) {
			premiumExplication.setVisibility(View.GONE);
			premiumButton.setVisibility(View.GONE);
			isPremiumSelected = false;
		} else {
			premiumExplication.setVisibility(View.VISIBLE);
			premiumButton.setVisibility(View.VISIBLE);
			isPremiumSelected = true;
		}
	}
	
	/**
	 * Hides or shows the north explanation and its yes/no form; the stored north choice is not
	 * touched here.
	 */
	private void setVisibleSectionNorth() {
		if (isNorthSelected) {
			north.setVisibility(View.GONE);
			northForm.setVisibility(View.GONE);
			isNorthSelected = false;
		} else {
			north.setVisibility(View.VISIBLE);
			northForm.setVisibility(View.VISIBLE);
			isNorthSelected = true;
		}
	}
}
