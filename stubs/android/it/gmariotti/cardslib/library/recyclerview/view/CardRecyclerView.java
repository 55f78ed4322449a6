package it.gmariotti.cardslib.library.recyclerview.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Replacement for cardslib's CardRecyclerView: the RecyclerView that lists the cards.
 */
public class CardRecyclerView extends RecyclerView {

	public CardRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
