/*
 * Builds the app-wide state once at start. It loads the raw settings resource into Properties and
 * copies the two theme colours and the module id out of it. It then creates the credential store
 * and the forum data store, which the screens reach by casting the application object.
 */
package com.wellaren.context;

import android.app.Application;

import com.free.pool.cash.coins.R;
import com.wellaren.service.CredentialStore;
import com.wellaren.service.ForumDataStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The application: the theme's colours, the forum module shown, the forum data store and the
 * credential store, read at start from the app's settings (res/raw/settings.properties).
 */
public class ApplicationContext extends Application {
	public final Theme theme = new Theme();
	public long forumModuleId;
	public CredentialStore credentialStore;
	public ForumDataStore forumDataStore;

	@Override
	public void onCreate() {
		super.onCreate();
		Properties settings = new Properties();
		try (InputStream in = getResources().openRawResource(R.raw.settings)) {
			settings.load(in);
		} catch (IOException ex) {
			// A settings file that cannot be read stops the app from starting, rather than letting
			// it run without a forum address.
			throw new UncheckedIOException(ex);
		}
		theme.colors.PrimaryBgColor = settings.getProperty("PrimaryBgColor");
		theme.colors.ActionBarBgColor = settings.getProperty("ActionBarBgColor");
		// A missing or non-numeric forumModuleId makes parseLong throw a NumberFormatException.
		forumModuleId = Long.parseLong(settings.getProperty("forumModuleId"));
		credentialStore = new CredentialStore(this);
		// The credential store has to exist first, since the data store keeps it to read saved
		// accounts.
		forumDataStore = new ForumDataStore(settings.getProperty("forumUrl"), credentialStore);
	}

	public static final class Theme {
		public final Colors colors = new Colors();
	}

	public static final class Colors {
		/** "DARK" picks the dark layouts, anything else the light ones. */
		public String PrimaryBgColor;
		/** The action bar's colour, "#RRGGBB". */
		public String ActionBarBgColor;
	}
}
