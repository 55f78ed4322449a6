package it.gmariotti.cardslib.library.cards.actions;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * Replacement for cardslib's TextSupplementalAction: a click on the action's view calls the
 * listener with the card.
 */
public class TextSupplementalAction extends BaseSupplementalAction {

	public TextSupplementalAction(Context context, int actionId) {
		super(context, actionId);
	}

	@Override
	public void build(final Card card, View actionView) {
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnActionClickListener != null) {
					mOnActionClickListener.onClick(card, v);
				}
			}
		});
	}

}
