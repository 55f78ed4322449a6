/*
 * Shows the home layout with the progress indicator turned off. It returns no request address and
 * leaves both response callbacks empty, so any response it is handed is ignored.
 */
package com.elrito.frre.moduloestudiante.fragments.sections.sysacad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrito.frre.moduloestudiante.R;
import com.elrito.frre.moduloestudiante.fragments.PlaceholderFragment;

import java.io.InputStream;

public class LoginSectionFragment extends PlaceholderFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFragmentId(R.layout.fragment_home);
        View theView = super.onCreateView(inflater, container, savedInstanceState);
        showProgress(false);
        return theView;
    }
    @Override
    public String getRequestURI() {
        return null;
    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void onResponse(InputStream result) {

    }
}
