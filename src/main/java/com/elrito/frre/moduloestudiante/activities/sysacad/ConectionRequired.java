/*
 * Shows a single centred message, built in code with no layout file, saying that the Sysacad needs
 * an Internet connection.
 */
package com.elrito.frre.moduloestudiante.activities.sysacad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Says that the screen asked for needs an Internet connection.
 */
public class ConectionRequired extends AppCompatActivity {

	public static void showHome(Context context) {
		context.startActivity(new Intent(context, ConectionRequired.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView message = new TextView(this);
		message.setGravity(Gravity.CENTER);
		// setPadding takes pixels, so this 32 is not scaled for screen density.
		message.setPadding(32, 32, 32, 32);
		message.setText("Se necesita una conexion a Internet para acceder al Sysacad. Conectate y volve a intentarlo.");
		setContentView(message);
	}

}
