package it.gmariotti.cardslib.library.recyclerview.internal;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * Replacement for cardslib's CardArrayRecyclerViewAdapter: one row a card, built from the card's
 * inner layout.
 */
public class CardArrayRecyclerViewAdapter extends RecyclerView.Adapter<CardArrayRecyclerViewAdapter.CardViewHolder> {

	private final Context mContext;
	private final List<Card> mCards;

	public CardArrayRecyclerViewAdapter(Context context, List<Card> cards) {
		mContext = context;
		mCards = new ArrayList<Card>(cards);
	}

	public void addAll(Collection<? extends Card> cards) {
		mCards.addAll(cards);
	}

	@Override
	public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		FrameLayout frame = new FrameLayout(mContext);
		frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return new CardViewHolder(frame);
	}

	@Override
	public void onBindViewHolder(CardViewHolder holder, int position) {
		Card card = mCards.get(position);
		FrameLayout frame = (FrameLayout) holder.itemView;
		frame.removeAllViews();
		// Only the card's inner layout is inflated into a bare frame, whereas cardslib places it
		// inside its own card view layout.
		View inner = LayoutInflater.from(mContext).inflate(card.getInnerLayout(), frame, false);
		frame.addView(inner);
		card.setupInnerViewElements(frame, inner);
	}

	@Override
	public int getItemCount() {
		return mCards.size();
	}

	static class CardViewHolder extends RecyclerView.ViewHolder {
		CardViewHolder(View itemView) {
			super(itemView);
		}
	}

}
