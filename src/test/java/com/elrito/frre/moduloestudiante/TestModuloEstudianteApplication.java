package com.elrito.frre.moduloestudiante;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/**
 * The Application as the host runs it (Robolectric picks it for the tests and the start): the
 * installer's part first, granting the manifest's permissions, then the app's own start-up.
 */
public class TestModuloEstudianteApplication extends ModuloEstudianteApplication {

	@Override
	public void onCreate() {
		shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.GET_ACCOUNTS);
		super.onCreate();
	}
}
