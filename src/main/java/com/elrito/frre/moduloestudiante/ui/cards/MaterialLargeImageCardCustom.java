/*
 * Builds a Card whose fields can only be filled through the SetupWizard that with() returns, since
 * the constructor is private; build() hands back the same card the wizard has been filling. When
 * setupInnerViewElements runs, it copies the stored texts into their views and loads the writer's
 * picture with Picasso when a URL was given. It then passes the image view to the
 * DrawableExternal, if any, and inflates the supplemental actions layout, binding each action to
 * the view carrying its id. The favs view is kept in a field so callers can change the count after
 * binding.
 */
package com.elrito.frre.moduloestudiante.ui.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrito.frre.moduloestudiante.R;
import com.elrito.frre.moduloestudiante.parse.Incident;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import it.gmariotti.cardslib.library.cards.actions.BaseSupplementalAction;
import it.gmariotti.cardslib.library.internal.Card;

/**
 * A post card: a large image with the post's title over it, the source and the text, the
 * writer's picture, the favs count and the supplemental actions.
 */
public class MaterialLargeImageCardCustom extends Card {

	private String textOverImage;
	private String title;
	private String subTitle;
	private String userPictureUrl;
	private Incident incident;
	private DrawableExternal drawableExternal;
	private int supplementalActionsLayout;
	private ArrayList<BaseSupplementalAction> supplementalActions;
	/**
	 * Set on each call of setupInnerViewElements and null until the card has been bound once, so
	 * getmFavs returns null before that.
	 */
	private TextView mFavs;

	private MaterialLargeImageCardCustom(Context context) {
		super(context, R.layout.card_material_large_image);
	}

	public static SetupWizard with(Context context) {
		return new SetupWizard(context);
	}

	public TextView getmFavs() {
		return mFavs;
	}

	public Incident getIncident() {
		return incident;
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		((TextView) view.findViewById(R.id.card_text_over_image)).setText(textOverImage);
		((TextView) view.findViewById(R.id.card_title)).setText(title);
		((TextView) view.findViewById(R.id.card_subtitle)).setText(subTitle);
		mFavs = (TextView) view.findViewById(R.id.card_favs);
		// With no incident the count reads "0"; otherwise getFavs() is turned into text, e.g. 3
		// becomes "3".
		mFavs.setText(incident != null ? incident.getFavs() + "" : "0");
		ImageView picture = (ImageView) view.findViewById(R.id.card_user_picture);
		// With no URL the picture view keeps whatever it already shows.
		if (userPictureUrl != null) {
			// The launcher icon is shown while the picture loads and stays if the load fails.
			Picasso.with(getContext()).load(userPictureUrl).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(picture);
		}
		if (drawableExternal != null) {
			drawableExternal.setupInnerViewElements(parent, view.findViewById(R.id.card_image));
		}
		ViewGroup actionsContainer = (ViewGroup) view.findViewById(R.id.card_supplemental_actions);
		// Cleared first so binding the same view again doesn't stack a second copy of the actions.
		actionsContainer.removeAllViews();
		// A layout of 0, the field's default when setupSupplementalActions was never called, means
		// no actions, and supplementalActions is only read once a layout was set.
		if (supplementalActionsLayout != 0) {
			View actions = LayoutInflater.from(getContext()).inflate(supplementalActionsLayout, actionsContainer, true);
			for (BaseSupplementalAction action : supplementalActions) {
				View actionView = actions.findViewById(action.getActionId());
				// Actions whose id isn't in the inflated layout are skipped rather than built.
				if (actionView != null) {
					action.build(this, actionView);
				}
			}
		}
	}

	/** Sets up the card's image view from outside the card. */
	public interface DrawableExternal {
		void setupInnerViewElements(ViewGroup parent, View viewImage);
	}

	public static class SetupWizard {
		private final MaterialLargeImageCardCustom card;

		private SetupWizard(Context context) {
			card = new MaterialLargeImageCardCustom(context);
		}

		public SetupWizard setTextOverImage(String textOverImage) {
			card.textOverImage = textOverImage;
			return this;
		}

		public SetupWizard setTitle(String title) {
			card.title = title;
			return this;
		}

		public SetupWizard withIncident(Incident incident) {
			card.incident = incident;
			return this;
		}

		public SetupWizard setSubTitle(String subTitle) {
			card.subTitle = subTitle;
			return this;
		}

		public SetupWizard withUserPicture(String url) {
			card.userPictureUrl = url;
			return this;
		}

		public SetupWizard useDrawableExternal(DrawableExternal drawableExternal) {
			card.drawableExternal = drawableExternal;
			return this;
		}

		public SetupWizard setupSupplementalActions(int layout, ArrayList<BaseSupplementalAction> actions) {
			card.supplementalActionsLayout = layout;
			card.supplementalActions = actions;
			return this;
		}

		public MaterialLargeImageCardCustom build() {
			return card;
		}
	}

}
