package fr.dalvonia.utils;

import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.TextView;

/**
 * Une animation, qui simule des pulsements. Ici la taille du text augmente avec
 * le time, puis diminue.
 * 
 * 
 */
public class PulseAnimation extends Animation {

	// le pas d'augmentation de la taille du texte
	private float pas;
	// la size du text
	private int size;
	// le texte sur lequel appliquer l'animation
	private TextView text;

	/**
	 * La construction de l'animation, on spécifie en paramètre la TextView
	 * 
	 * @param textView
	 *            Le TextView à augmenter/diminuer
	 * @param pasValue
	 *            Le pas d'augmentation
	 * @param s
	 *            La size actuel du texte
	 */
	public PulseAnimation(TextView textView, float pasValue, int s) {
		super();
		pas = pasValue;
		text = textView;
		setInterpolator(new LinearInterpolator());
		// Repeats until the animation is cleared from the view.
		setRepeatCount(Animation.INFINITE);
		size = s;

	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);

		// With pas 10 and size 20: t=0.25 gives offset 3 and size 23, t=0.49 gives 25, t=0.5 gives
		// 20-(6-10)=24, and t=1 gives 19. The text peaks near size+pas/2 and ends just below size.
		int offset = (int) (pas * interpolatedTime);
		offset += 1;

		if (interpolatedTime < .5) {
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size + offset);
		} else {
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size - (offset - pas));
		}
	}
}
