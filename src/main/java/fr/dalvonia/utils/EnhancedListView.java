package fr.dalvonia.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayDeque;

import fr.dalvonia.R;

/**
 * 
 * ListView dont on peut supprimer les lignes (par un glissement horizontal ou par
 * {@link #delete(int)}), avec une popup qui permet d'annuler les suppressions une à une.
 * 
 */
public class EnhancedListView extends ListView {

	/**
	 * Style d'annulation : une popup qui annule la dernière suppression à chaque appui
	 */
	public enum UndoStyle {
		MULTILEVEL_POPUP
	}

	/**
	 * Sens du glissement : à gauche comme à droite
	 */
	public enum SwipeDirection {
		BOTH
	}

	/**
	 * Appelé à la suppression d'une ligne, doit la retirer de l'adapter
	 */
	public interface OnDismissCallback {
		/**
		 * @param listView
		 *            La liste
		 * @param position
		 *            La position de la ligne supprimée
		 * @return De quoi annuler ou confirmer la suppression
		 */
		Undoable onDismiss(EnhancedListView listView, int position);
	}

	/**
	 * Une suppression en attente : annulée par undo() ou confirmée par discard()
	 */
	public interface Undoable {
		void undo();

		void discard();
	}

	// Le callback de suppression
	private OnDismissCallback dismissCallback;
	// Les suppressions en attente, la dernière au sommet
	private final ArrayDeque<Undoable> undoables = new ArrayDeque<Undoable>();
	// La popup d'annulation
	private final PopupWindow popup;
	// Le style d'annulation et le sens du glissement (une seule valeur possible chacun)
	private UndoStyle undoStyle = UndoStyle.MULTILEVEL_POPUP;
	private SwipeDirection swipeDirection = SwipeDirection.BOTH;
	// Glissement activé, et l'id de la vue à déplacer dans chaque ligne
	private boolean swipeEnabled;
	private int swipingLayout;
	// Distance minimale avant de considérer un glissement
	private final int slop;
	// Le glissement en cours : point de départ, ligne, vue déplacée
	private float downX, downY;
	private int swipePosition;
	private View swipeRow, swipeView;
	private boolean swiping;

	/**
	 * Constructeur utilisé par l'inflation XML
	 * 
	 * @param context
	 *            Le contexte
	 * @param attrs
	 *            Les attributs XML
	 */
	public EnhancedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		Button undoButton = new Button(context);
		undoButton.setText(R.string.activity_favoris_undo);
		popup = new PopupWindow(undoButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		undoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Annule la dernière suppression, cache la popup s'il n'en reste plus
				undoables.pop().undo();
				if (undoables.isEmpty()) {
					popup.dismiss();
				}
			}
		});
	}

	public void setDismissCallback(OnDismissCallback callback) {
		dismissCallback = callback;
	}

	public void setUndoStyle(UndoStyle style) {
		undoStyle = style;
	}

	public void setSwipeDirection(SwipeDirection direction) {
		swipeDirection = direction;
	}

	public void setSwipingLayout(int id) {
		swipingLayout = id;
	}

	/**
	 * Active la suppression d'une ligne par glissement horizontal
	 */
	public void enableSwipeToDismiss() {
		swipeEnabled = true;
	}

	/**
	 * Supprime la ligne à cette position (via le callback) et affiche la popup d'annulation
	 * 
	 * @param position
	 *            La position de la ligne
	 */
	public void delete(int position) {
		// The callback must be set before any deletion. Its Undoable goes on top, so the next undo
		// reverts this deletion before older ones.
		undoables.push(dismissCallback.onDismiss(this, position));
		// The popup sits 16 dp above the bottom edge, converted to pixels: at a density of 2 that
		// is 32 px.
		popup.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				(int) (16 * getResources().getDisplayMetrics().density));
	}

	/**
	 * Confirme toutes les suppressions en attente et cache la popup
	 */
	public void discardUndo() {
		// Pending deletions are confirmed newest first, and then the popup is hidden whether or
		// not any were pending.
		while (!undoables.isEmpty()) {
			undoables.pop().discard();
		}
		popup.dismiss();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Prend la main dès qu'un glissement commence, même sur un enfant cliquable
		return trackSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return trackSwipe(ev) || super.onTouchEvent(ev);
	}

	/*
	 * Suit le glissement horizontal d'une ligne. Renvoie true si l'évènement lui
	 * appartient (la liste ne doit alors pas le traiter).
	 */
	private boolean trackSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			swiping = false;
			swipeView = null;
			// pointToPosition gives an adapter position, while getChildAt counts only visible
			// rows. Position 12 with first visible position 10 is child 2.
			swipePosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (swipeEnabled && swipePosition != INVALID_POSITION) {
				swipeRow = getChildAt(swipePosition - getFirstVisiblePosition());
				// If the row has no view with this id, swipeView stays null and the gesture is
				// never treated as a swipe.
				swipeView = swipeRow.findViewById(swipingLayout);
				downX = ev.getX();
				downY = ev.getY();
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (swipeView == null) {
				return false;
			}
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (!swiping) {
				// A swipe starts only when horizontal movement exceeds the slop and is larger than
				// the vertical movement.
				if (Math.abs(dx) <= slop || Math.abs(dx) <= Math.abs(dy)) {
					// Défilement vertical : on abandonne le glissement
					if (Math.abs(dy) > slop) {
						// Once vertical movement passes the slop, tracking ends for the rest of
						// the gesture, so a scroll cannot turn into a swipe.
						swipeView = null;
					}
					return false;
				}
				// Le glissement commence : la liste annule son appui (pas de clic)
				swiping = true;
				// A copy of the event with ACTION_CANCEL is fed to the list's own handler to clear
				// its press and pending click. The copy comes from obtain(), so it is recycled.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			swipeView.setTranslationX(dx);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) {
				swipeView = null;
				return false;
			}
			// Au-delà de la moitié de la ligne on supprime, sinon la ligne revient
			boolean dismiss = ev.getActionMasked() == MotionEvent.ACTION_UP
					&& Math.abs(ev.getX() - downX) > swipeRow.getWidth() / 2;
			swiping = false;
			// The offset is reset before delete() because ListView reuses row views, and a shifted
			// view would reappear in another row.
			swipeView.setTranslationX(0);
			swipeView = null;
			if (dismiss) {
				delete(swipePosition);
			}
			return true;
		}
		// Other actions, such as a second pointer, are consumed only while a swipe is in progress.
		return swiping;
	}
}
