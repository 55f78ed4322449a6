package com.elrito.frre.moduloestudiante;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import standins.StandInServer;

/**
 * The start (tools/start.sh), not a test: runs MainActivity on this machine's host (Robolectric)
 * with the stand-ins up, opens the drawer position given as -Dsection, lets it load for
 * -Dseconds (with -Dsysacad=user:password saved on the user first, as the profile section does),
 * then writes the screen to target/screen.png and its visible texts to
 * target/screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

	@Test
	public void launch() throws Exception {
		StandInServer standIns = StandInServer.startAll(new File("stubs/servers"));
		String sysacad = System.getProperty("sysacad", "");
		if (sysacad.contains(":")) {
			// What the profile section saves: the user's Sysacad user and password.
			ParseUser.getCurrentUser().put("userSysacad", sysacad.substring(0, sysacad.indexOf(':')));
			android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
					.edit().putString("passwordSysacad", sysacad.substring(sysacad.indexOf(':') + 1)).commit();
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.showSection(Integer.getInteger("section", 0));
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 5);
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream png = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();

		PrintWriter texts = new PrintWriter("target/screen.txt", "UTF-8");
		texts.println("== screen");
		writeTexts(screen, texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			texts.println("== dialog");
			writeTexts(dialog.getWindow().getDecorView(), texts);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			texts.println("== toast");
			texts.println(ShadowToast.getTextOfLatestToast());
		}
		texts.close();
		standIns.stop();
		System.out.println("Wrote target/screen.png and target/screen.txt");
	}

	private static void writeTexts(View view, PrintWriter out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				writeTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
