/*
 * Builds a rounded pill of a spinning progress bar and a label in code, adds it on show() to the
 * activity's content frame, centered at the top, and removes it a fixed delay after success(). The
 * showing flag links the two: success() clears it, and the delayed removal goes ahead only if
 * show() hasn't set it again in the meantime. Call show() before success(), since success() only
 * schedules a removal of a view that must already be attached.
 */
package com.elrito.frre.moduloestudiante.ui.toasts;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading pill shown over the activity's content: it shows from show() until success(), which
 * reads "Listo" for a moment and hides it.
 */
public class CustomLoadToast {

	/**
	 * Milliseconds the "Listo" text stays up before the pill is removed.
	 */
	private static final long SUCCESS_DURATION = 800;

	private final Activity activity;
	private final LinearLayout view;
	private final TextView text;
	private final ProgressBar progress;
	private final GradientDrawable background = new GradientDrawable();
	private boolean showing;

	public CustomLoadToast(Activity activity) {
		this.activity = activity;
		view = new LinearLayout(activity);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setPadding(24, 12, 24, 12);
		background.setCornerRadius(48);
		background.setColor(Color.DKGRAY);
		view.setBackgroundDrawable(background);
		progress = new ProgressBar(activity);
		progress.setIndeterminate(true);
		view.addView(progress, new LinearLayout.LayoutParams(48, 48));
		text = new TextView(activity);
		text.setPadding(16, 0, 0, 0);
		text.setTextColor(Color.WHITE);
		view.addView(text);
	}

	public CustomLoadToast setTextColor(int color) {
		text.setTextColor(color);
		return this;
	}

	public CustomLoadToast setBackgroundColor(int color) {
		background.setColor(color);
		return this;
	}

	public CustomLoadToast setProgressColor(int color) {
		progress.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		return this;
	}

	public void setText(String message) {
		text.setText(message);
	}

	public void setTranslationY(int pixels) {
		view.setTranslationY(pixels);
	}

	public boolean isShowing() {
		return showing;
	}

	public void show() {
		showing = true;
		// Detached first so a repeated show() doesn't add the view to a second parent, which
		// Android refuses with an exception.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// Brought back after success() hid it.
		progress.setVisibility(android.view.View.VISIBLE);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
	}

	public void success() {
		showing = false;
		progress.setVisibility(android.view.View.GONE);
		// The caller's message is kept and put back on removal, so the next show() shows it
		// instead of "Listo".
		final CharSequence message = text.getText();
		text.setText("Listo");
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				// When show() was called again within the delay, the pill is left in place.
				if (!showing && view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
					text.setText(message);
				}
			}
		}, SUCCESS_DURATION);
	}

}
