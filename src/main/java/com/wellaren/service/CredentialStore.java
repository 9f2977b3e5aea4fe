/*
 * Persists per-module account data in a private SharedPreferences file. Each key is the module id
 * plus a suffix, so module 1's name lives under "1.username". Writes use apply, which updates the
 * in-memory values at once and writes to disk later.
 */
package com.wellaren.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumAccountManager;

/**
 * Keeps each forum module's account name, password and cookie on the device.
 */
public class CredentialStore {
	private final SharedPreferences preferences;

	public CredentialStore(Context context) {
		preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	public String getUsername(ForumAccountManager account) {
		return preferences.getString(account.moduleId + ".username", null);
	}

	public String getPassword(ForumAccountManager account) {
		return preferences.getString(account.moduleId + ".password", null);
	}

	/** Keeps the credentials, {name, password}, or forgets them when null. */
	public void storeAccount(ForumAccountManager account, String[] credentials) {
		// Putting a null value removes the key, so a forgotten account makes getUsername and
		// getPassword return null. A non-null array needs at least two elements.
		preferences.edit().putString(account.moduleId + ".username", credentials == null ? null : credentials[0])
				.putString(account.moduleId + ".password", credentials == null ? null : credentials[1]).apply();
	}

	/** Keeps the session cookie, or forgets it when null. */
	public void storeCookie(ForumAccountManager account, String cookie) {
		preferences.edit().putString(account.moduleId + ".cookie", cookie).apply();
	}
}
