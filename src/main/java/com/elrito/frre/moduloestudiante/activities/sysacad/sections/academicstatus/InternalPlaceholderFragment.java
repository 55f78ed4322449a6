package com.elrito.frre.moduloestudiante.activities.sysacad.sections.academicstatus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrito.frre.moduloestudiante.activities.sysacad.LinkActivity;

/**
 * Base of the academic status tabs: keeps the two Sysacad pages (the exams, "current", and the
 * subjects of the plan, "internal") in the fragment's arguments and inflates the layout set with
 * setFragmentId. Progress is the host screen's.
 */
public abstract class InternalPlaceholderFragment extends Fragment {

	private static final String CURRENT_RESPONSE = "current_response";
	private static final String INTERNAL_RESPONSE = "internal_response";

	private int fragmentId;

	void setFragmentId(int fragmentId) {
		this.fragmentId = fragmentId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(fragmentId, container, false);
	}

	void showProgress(boolean show) {
		if (getActivity() instanceof LinkActivity) {
			((LinkActivity) getActivity()).showProgress(show);
		}
	}

	String getMyCurrentResponse() {
		return getArguments().getString(CURRENT_RESPONSE);
	}

	String getMyInternalResponse() {
		return getArguments().getString(INTERNAL_RESPONSE);
	}

	void setMyCurrentResponse(String response) {
		getArguments().putString(CURRENT_RESPONSE, response);
	}

	void setMyInternalResponse(String response) {
		getArguments().putString(INTERNAL_RESPONSE, response);
	}

}
