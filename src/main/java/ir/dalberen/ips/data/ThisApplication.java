/*
 * Sets up process-wide state before any activity runs. It enables MultiDex, keeps the application
 * context in a static field and creates the local database. It also plants a Timber file logger
 * tagged with the username saved in the "auth" preferences. updateCurrentUser retags the logger
 * and saves the name, so the next launch starts with it.
 */
package ir.dalberen.ips.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.multidex.MultiDex;

import ir.dalberen.ips.utils.UserFileLoggingTree;

import timber.log.Timber;

public class ThisApplication  extends Application {
	public static Context mContext;
	private static UserFileLoggingTree fileLoggingTree;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed in attachBaseContext so classes from secondary dex files can load before
		// onCreate runs.
		MultiDex.install(this);
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
		// Set first because updateCurrentUser reaches SharedPreferences through mContext.
		mContext = getApplicationContext();
		LocalDatabase.InitialDatabase(mContext);

		// Plant file logger
		fileLoggingTree = new UserFileLoggingTree(this);
		Timber.plant(fileLoggingTree);

		// read current username (if already logged in)
		SharedPreferences sp = getSharedPreferences("auth", MODE_PRIVATE);
		// Falls back to "unknown" when no user has been saved yet.
		String user = sp.getString("username", "unknown");
		fileLoggingTree.setUser(user);

	}

	// expose to the rest of the app
	public static void updateCurrentUser(String username) {
		// Skips retagging when onCreate has not planted the logger yet, but the name is still
		// saved.
		if (fileLoggingTree != null)
			fileLoggingTree.setUser(username);
		mContext.getSharedPreferences("auth", MODE_PRIVATE).edit().putString("username", username).apply();
	}

}
