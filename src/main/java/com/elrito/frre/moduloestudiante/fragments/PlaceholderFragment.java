package com.elrito.frre.moduloestudiante.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elrito.frre.moduloestudiante.R;

import java.io.InputStream;

/**
 * Base of the main screen's sections: inflates the layout set with setFragmentId, starting on its
 * loading panel, and toggles that panel against the content with showProgress.
 */
public abstract class PlaceholderFragment extends Fragment {

	protected View rootView;
	protected Animation animAlpha;
	protected Animation animScale;
	private int fragmentId;

	public void setFragmentId(int fragmentId) {
		this.fragmentId = fragmentId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		animAlpha = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha);
		animScale = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_scale);
		rootView = inflater.inflate(fragmentId, container, false);
		showProgress(true);
		return rootView;
	}

	/** Shows the loading panel (loading_content_status) in place of the content (home_form). */
	public void showProgress(boolean show) {
		if (rootView == null) {
			return;
		}
		View loading = rootView.findViewById(R.id.loading_content_status);
		View content = rootView.findViewById(R.id.home_form);
		if (loading != null) {
			loading.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		if (content != null) {
			content.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	/** The theme's accent colour. */
	protected int fetchAccentColor() {
		TypedValue typedValue = new TypedValue();
		getActivity().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
		return typedValue.data;
	}

	public abstract String getRequestURI();

	public abstract void onResponse(String response);

	public abstract void onResponse(InputStream result);

}
