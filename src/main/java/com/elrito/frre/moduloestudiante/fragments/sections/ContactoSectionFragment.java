/*
 * Shows a message form at once, with nothing to load, and on send saves the trimmed text and the
 * current user as a Contacto object in the background. The loading panel covers the form while the
 * save runs. The callback clears the field only on success, then toasts the outcome. The fragment
 * fetches nothing, so its request and response hooks are empty.
 */
package com.elrito.frre.moduloestudiante.fragments.sections;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.elrito.frre.moduloestudiante.R;
import com.elrito.frre.moduloestudiante.fragments.PlaceholderFragment;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.rey.material.widget.Button;

import java.io.InputStream;

/**
 * A message to the app's admin, kept in the backend as a Contacto with the user who wrote it.
 */
public class ContactoSectionFragment extends PlaceholderFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must come before super.onCreateView, which inflates whatever layout id is set at that
		// moment.
		setFragmentId(R.layout.fragment_contacto);
		View theView = super.onCreateView(inflater, container, savedInstanceState);
		// The base view starts on the loading panel, and this form has nothing to wait for.
		showProgress(false);
		final EditText message = (EditText) theView.findViewById(R.id.contactMessage);
		Button send = (Button) theView.findViewById(R.id.sendContact);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = String.valueOf(message.getText()).trim();
				// A blank or whitespace-only message never reaches the backend; the field shows
				// the required error instead.
				if (text.length() == 0) {
					message.setError(getString(R.string.error_field_required));
					return;
				}
				ParseObject contacto = new ParseObject("Contacto");
				contacto.put("mensaje", text);
				contacto.put("usuario", ParseUser.getCurrentUser());
				showProgress(true);
				contacto.saveInBackground(new SaveCallback() {
					@Override
					public void done(ParseException e) {
						showProgress(false);
						// The fragment may have been detached while the save ran, and the toast
						// needs an attached activity.
						if (getActivity() == null) {
							return;
						}
						if (e == null) {
							message.setText("");
						}
						Toast.makeText(getActivity(), e == null ? "Mensaje enviado al administrador" : "No se pudo enviar el mensaje", Toast.LENGTH_LONG).show();
					}
				});
			}
		});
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
