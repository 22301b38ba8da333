package fr.dalvonia.utils;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import fr.dalvonia.activity.FavorisActivity;

/**
 * 
 * Cette classe permet d'activer le double tap sur n'importe quelle partie de la personnalisation de l'application
 * 
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

	/*
	 * Énum qui permet de savoir si quel est la couleur d'arriere plan de base
	 */
	private enum ColorEnum {
		BLEU, ORANGE, VIOLET, VERT, NOIR
	}

	/*
	 * Le couleur secondaire
	 */
	private String colorSecondary;
	/*
	 * Le fond
	 */
	private View fond;
	/*
	 * Le gradient drawable
	 */
	private GradientDrawable nameEditText, descriptionEditText;
	/*
	 * Le colorPrimary
	 */
	private String colorPrimary;
	/*
	 * Le TextView de la liste
	 */
	private TextView textFavorisList;
	/*
	 * SharedPreferences
	 */
	private SharedPreferences prefs;
	/*
	 * La couleur suivante, appliquée au double tap
	 */
	private ColorEnum followingColor;
	/*
	 * ActionBar
	 */
	private ActionBar actionBar;
	/*
	 * Child de la fond de la liste
	 */
	private View fondStickyList;
	/*
	 * DrawerLayout
	 */
	private DrawerLayout drawer;
	/*
	 * Le fond de la liste
	 */
	private View fondList;
	/*
	 * L'activité FavorisActivity
	 */
	private FavorisActivity favorisActivity;

	/**
	 * Constructeur de la classe en spécifiant le fond, et les SharedPrefs et l'actionBar
	 * 
	 * @param background
	 *            Le fond
	 * @param preferences
	 *            Les SharedPreferences
	 * @param bar
	 *            L'actionbar
	 */
	public GestureListener(View background, SharedPreferences preferences, ActionBar bar) {

		fond = background;
		prefs = preferences;
		// followingColor and both colours are overwritten in onDoubleTap before they are ever
		// read.
		followingColor = ColorEnum.VERT;

		colorPrimary = "#2980b9";
		colorSecondary = "#3498db";

		actionBar = bar;

		fondList = null;
		fondStickyList = null;
		textFavorisList = null;
		favorisActivity = null;
		drawer = null;

	}

	/**
	 * Constructeur de la classe en spécifiant le fond, et les SharedPrefs et l'actionBar et des views...
	 * 
	 * @param background
	 *            Le fond
	 * @param preferences
	 *            Les SharedPreferences
	 * @param bar
	 *            L'actionbar
	 * @param nameDrawable
	 *            Le gradient drawable du nom
	 * @param descriptionDrawable
	 *            Le gradient drawable de la description
	 */
	public GestureListener(View background, SharedPreferences preferences, ActionBar bar,
			GradientDrawable nameDrawable, GradientDrawable descriptionDrawable) {

		fond = background;
		prefs = preferences;
		followingColor = ColorEnum.VERT;

		colorPrimary = "#2980b9";
		colorSecondary = "#3498db";

		actionBar = bar;

		nameEditText = nameDrawable;
		descriptionEditText = descriptionDrawable;

	}

	/**
	 * Constructeur de la classe pour aller dans les favoris
	 * 
	 * @param favorisActivity
	 *            L'activité des favoris
	 * @param prefs
	 *            Les sharedprefs
	 * @param mTextView
	 *            Le TextView rechercher
	 * @param mBackground
	 *            Le fond de la liste
	 * @param fondList
	 *            Le fond de la view
	 * @param fondStickyList
	 *            Fond de la liste
	 * @param mDrawerLayout
	 *            Le drawer layout
	 * @param actionBar
	 *            La actionbar
	 */
	public GestureListener(FavorisActivity favorisActivity, SharedPreferences prefs, TextView mTextView, View mBackground,
			View fondStickyList, View fondList, DrawerLayout mDrawerLayout, ActionBar actionBar) {

		fond = mBackground;
		this.prefs = prefs;
		followingColor = ColorEnum.VERT;

		colorPrimary = "#2980b9";
		colorSecondary = "#3498db";

		this.actionBar = actionBar;

		this.fondList = fondList;
		this.fondStickyList = fondStickyList;
		this.textFavorisList = mTextView;
		this.favorisActivity = favorisActivity;
		this.drawer = mDrawerLayout;

	}

	/**
	 * Returning true claims the touch sequence; otherwise the detector would not receive the later
	 * events it needs to recognise a double tap.
	 */
	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * Double Tap
	 */
	public boolean onDoubleTap(MotionEvent e) {

		SharedPreferences.Editor edit = prefs.edit();

		findTheFollowingColor();

		switch (followingColor) {
		case BLEU:
			edit.putString("primary_color_bg_activity", "#2980b9");
			edit.putString("secondary_color_bg_activity", "#3498db");
			colorPrimary = "#2980b9";
			colorSecondary = "#3498db";
			break;
		case ORANGE:
			edit.putString("primary_color_bg_activity", "#f39c12");
			edit.putString("secondary_color_bg_activity", "#f1c40f");
			colorPrimary = "#f39c12";
			colorSecondary = "#f1c40f";
			break;
		case VIOLET:
			edit.putString("primary_color_bg_activity", "#8e44ad");
			edit.putString("secondary_color_bg_activity", "#9b59b6");
			colorPrimary = "#8e44ad";
			colorSecondary = "#9b59b6";
			break;
		case VERT:
			edit.putString("primary_color_bg_activity", "#1abc9c");
			edit.putString("secondary_color_bg_activity", "#16a085");
			colorPrimary = "#1abc9c";
			colorSecondary = "#16a085";
			break;
		case NOIR:
			edit.putString("primary_color_bg_activity", "#000000");
			edit.putString("secondary_color_bg_activity", "#7f8c8d");
			colorPrimary = "#000000";
			colorSecondary = "#7f8c8d";
			break;
		// Reached only if a constant is added to ColorEnum without its own case; it changes the
		// colours without storing them.
		default:
			colorPrimary = "#f39c12";
			colorSecondary = "#f1c40f";
			break;
		}

		// commit() writes synchronously, so the new colours are stored before the activity is
		// recreated below.
		edit.commit();

		// Only the favoris constructor sets these three views, and it is also the only one that
		// sets favorisActivity. The other paths recolour the views in place.
		if (fondList != null && fondStickyList != null && textFavorisList != null) {
			favorisActivity.recreate();
		} else {
			// Set only by the constructor taking the two drawables. The drawables get the
			// secondary colour and the background gets the primary.
			if (nameEditText != null && descriptionEditText != null) {
				nameEditText.setColor(Color.parseColor(colorSecondary));
				descriptionEditText.setColor(Color.parseColor(colorSecondary));
			}
			fond.setBackgroundColor(Color.parseColor(colorPrimary));

			// The action bar is recoloured only from API 18 on; below that only the background
			// changes.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(colorPrimary)));
			}
		}
		return true;
	}

	/**
	 * Reads the stored primary colour and picks the one after it, so each double tap advances the
	 * cycle VERT, ORANGE, BLEU, NOIR, VIOLET, then VERT again. Any value matching no case falls
	 * through to BLEU.
	 */
	private void findTheFollowingColor() {
		// This default matches none of the cases, so with nothing stored the first double tap
		// gives BLEU.
		String colorPrimary = prefs.getString("primary_color_bg_activity", "#16a085");

		switch (colorPrimary) {
		case "#f39c12":
			followingColor = ColorEnum.BLEU;
			return;
		case "#1abc9c":
			followingColor = ColorEnum.ORANGE;
			return;
		case "#8e44ad":
			followingColor = ColorEnum.VERT;
			return;
		case "#2980b9":
			followingColor = ColorEnum.NOIR;
			return;
		case "#000000":
			followingColor = ColorEnum.VIOLET;
			return;
		}

		// Bleu
		followingColor = ColorEnum.BLEU;
	}

}
