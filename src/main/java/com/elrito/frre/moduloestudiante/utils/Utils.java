package com.elrito.frre.moduloestudiante.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

import com.elrito.frre.moduloestudiante.MainActivity;
import com.parse.ParseUser;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

	/** Minutes and seconds of a countdown, so no time zone shifts it. */
	public static final DateFormat DATE_HOUR_FORMATTER = new SimpleDateFormat("mm:ss", Locale.US);

	static {
		DATE_HOUR_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	/** The Facebook id of the user's profile, or null. */
	public static String getFacebookId(ParseUser user) {
		try {
			JSONObject profile = user.getJSONObject("profile");
			return profile != null && profile.has("facebookId") ? profile.getString("facebookId") : null;
		} catch (Exception e) {
			return null;
		}
	}

	public static void showWelcomeMessage(Context context, String channel) {
		if (context != null) {
			Toast.makeText(context, "Bienvenido al canal " + channel, Toast.LENGTH_LONG).show();
		}
	}

	/** Writes the content to the named file of the app's files folder. */
	public static void saveToFile(String content, String fileName) {
		try {
			FileOutputStream out = new FileOutputStream(new File(MainActivity.getInstance().getFilesDir(), fileName));
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The image cache: the external storage's folder when external, else the app's cache folder. */
	private static File getImageFile(String name, boolean external) {
		File folder = external ? new File(Environment.getExternalStorageDirectory(), "moduloestudiante")
				: MainActivity.getInstance().getCacheDir();
		folder.mkdirs();
		return new File(folder, name);
	}

	/** The cached image, or null when it isn't cached. */
	public static Bitmap getImageFromFileExtension(String name, boolean external) {
		File file = getImageFile(name, external);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public static void saveToFileWithExtension(String name, Bitmap bitmap, Context context, boolean external) {
		try {
			FileOutputStream out = new FileOutputStream(getImageFile(name, external));
			bitmap.compress(name.toLowerCase(Locale.US).endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
