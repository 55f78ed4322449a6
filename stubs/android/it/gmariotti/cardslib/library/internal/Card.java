package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Replacement for cardslib's Card (the library is not served): a card is an inner layout that
 * the card adapter inflates and hands back to setupInnerViewElements to fill.
 */
public class Card {

	protected Context mContext;
	protected int mInnerLayout;

	public Card(Context context, int innerLayout) {
		mContext = context;
		mInnerLayout = innerLayout;
	}

	public Context getContext() {
		return mContext;
	}

	public int getInnerLayout() {
		return mInnerLayout;
	}

	public void setupInnerViewElements(ViewGroup parent, View view) {
	}

}
