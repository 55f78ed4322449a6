package it.gmariotti.cardslib.library.cards.actions;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * Replacement for cardslib's BaseSupplementalAction: an action bound to the view with its id in
 * a card's supplemental-actions layout.
 */
public abstract class BaseSupplementalAction {

	protected Context mContext;
	protected int mActionId;
	protected OnActionClickListener mOnActionClickListener;

	public BaseSupplementalAction(Context context, int actionId) {
		mContext = context;
		mActionId = actionId;
	}

	public int getActionId() {
		return mActionId;
	}

	public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
		mOnActionClickListener = onActionClickListener;
	}

	/** Wires the action's view of this card. */
	public abstract void build(Card card, View actionView);

	public interface OnActionClickListener {
		void onClick(Card card, View view);
	}

}
