package com.elrito.frre.moduloestudiante.ui;

import android.content.Context;
import android.view.View;

import com.elrito.frre.moduloestudiante.ui.cards.MaterialLargeImageCardCustom;
import com.github.ivbaranov.mfb.MaterialFavoriteButton;
import com.tumblr.remember.Remember;

import it.gmariotti.cardslib.library.cards.actions.BaseSupplementalAction;
import it.gmariotti.cardslib.library.internal.Card;

/**
 * The favourite action of a post card: a MaterialFavoriteButton that starts as the post's
 * remembered state and calls the listener with the button once it has toggled.
 */
public class MaterialAction extends BaseSupplementalAction {

	public MaterialAction(Context context, int actionId) {
		super(context, actionId);
	}

	@Override
	public void build(final Card card, View actionView) {
		MaterialFavoriteButton button = (MaterialFavoriteButton) actionView;
		if (card instanceof MaterialLargeImageCardCustom && ((MaterialLargeImageCardCustom) card).getIncident() != null) {
			String objectId = ((MaterialLargeImageCardCustom) card).getIncident().getObjectId();
			button.setFavorite(Remember.getString(objectId, null) != null, false);
		}
		button.setOnFavoriteChangeListener(new MaterialFavoriteButton.OnFavoriteChangeListener() {
			@Override
			public void onFavoriteChanged(MaterialFavoriteButton buttonView, boolean favorite) {
				if (mOnActionClickListener != null) {
					mOnActionClickListener.onClick(card, buttonView);
				}
			}
		});
	}

}
