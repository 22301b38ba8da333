package fr.dalvonia.utils;

import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

/**
 * Une animation qui fait passer la taille du texte d'une valeur à une autre (en pixels).
 * 
 * 
 */
public class FontSizeScaleAnimation extends Animation {

	// le texte sur lequel appliquer l'animation
	private TextView text;
	// la taille de départ et celle d'arrivée
	private float from, to;

	/**
	 * La construction de l'animation, on spécifie en paramètre la TextView
	 * 
	 * @param textView
	 *            Le TextView à agrandir/réduire
	 * @param fromSize
	 *            La taille de départ
	 * @param toSize
	 *            La taille d'arrivée
	 */
	public FontSizeScaleAnimation(TextView textView, float fromSize, float toSize) {
		super();
		text = textView;
		from = fromSize;
		to = toSize;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);

		// The size is a linear blend in pixels, shaped by the animation's interpolator. From 20 to
		// 40 at interpolatedTime 0.25, the size is 25 px.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, from + (to - from) * interpolatedTime);
	}
}
