/*
 * Sets up process-wide services once, when Android creates the application, and offers static
 * helpers that reach them through the instance field. onCreate stores the instance, gives the HTTP
 * layer its context, starts Fresco and prepares the temporary photo folder. getMetaData, setFont
 * and temPhotoDir all depend on onCreate having run first. Meta-data lookups try keyPrefix plus
 * the key before the plain key, so changing keyPrefix changes every configured value at once.
 */
package com.dy.aikexue;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.activity.ExamDetailActivity;
import com.dy.aikexue.activity.ExamPackageActivity;
import com.dy.aikexue.activity.MainActivity;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;

import org.cny.awf.net.http.H;

/**
 * The application: sets up what every screen needs before it opens (Fresco for SimpleDraweeView,
 * the HTTP layer's context), and holds the app-wide state the screens share.
 */
public class BaseApp extends Application {

	/**
	 * Set in onCreate. The static helpers dereference it, so calling them before the application
	 * exists throws NullPointerException.
	 */
	public static BaseApp instance;
	public static MainActivity mainActivity;
	public static ExamDetailActivity examDetailActivity;
	public static ExamPackageActivity examPackageActivity;
	/** Where photos are kept for a moment; ends with a separator. */
	public static String temPhotoDir = "";
	/** The server environment: meta-data named keyPrefix + key wins over the plain key. */
	public static String keyPrefix = "normal_";

	/**
	 * Loaded on the first setFont call and reused for every later view, so the asset file is not
	 * read again for each row.
	 */
	private static Typeface font;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		H.CTX = getApplicationContext();
		Fresco.initialize(this);
		// Uses the external cache directory when there is one and falls back to the internal cache
		// when getExternalCacheDir returns null.
		File dir = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "temPhoto");
		// mkdirs also creates missing parent folders and does nothing when the folder already
		// exists.
		dir.mkdirs();
		// Ends with the separator, e.g. ".../cache/temPhoto/", so callers can append a file name
		// directly.
		temPhotoDir = dir.getPath() + File.separator;
	}

	/** The application's meta-data of that name, or "" when it has none. */
	public static String getMetaData(String key) {
		try {
			ApplicationInfo info = instance.getPackageManager().getApplicationInfo(instance.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle data = info.metaData;
			if (data == null) {
				return "";
			}
			// Example: with keyPrefix "normal_" and key "ssoUrl", "normal_ssoUrl" is read first,
			// and "ssoUrl" is read only when that entry is absent.
			Object value = data.get(keyPrefix + key);
			if (value == null) {
				value = data.get(key);
			}
			// String.valueOf also turns numeric or boolean meta-data into text.
			return value == null ? "" : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Shows the text in the app's font (assets/fonts/kindle_simplify.ttf). */
	public static void setFont(TextView view) {
		if (font == null) {
			font = Typeface.createFromAsset(instance.getAssets(), "fonts/kindle_simplify.ttf");
		}
		view.setTypeface(font);
	}

	/** Tells the user that the login has expired; works with any context. */
	public static void showLogOff(Context context) {
		Toast.makeText(context.getApplicationContext(), "登录已过期，请重新登录", Toast.LENGTH_LONG).show();
	}
}
