package fr.dalvonia.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 
 * Le TextView qui affiche les glyphes de la police d'icônes de l'application. La police n'est pas dans le
 * projet : le texte garde la police du système.
 * 
 */
public class FontTextView extends TextView {

	/**
	 * Only the two-argument constructor exists, so this view is made from layout XML.
	 */
	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
