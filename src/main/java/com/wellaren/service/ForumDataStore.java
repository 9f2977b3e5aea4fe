/*
 * Wraps the forum's HTTP JSON interface for the rest of the app. Every request goes through call,
 * which points the module's account at forumUrl on first use, sends the request, reads the whole
 * answer as JSON and wraps it in a ServiceResult. loadForumInfo, loadUser and getStatistics then
 * copy fields from that JSON into the account or into a ForumStatistics. Sign-in takes two steps
 * that share state: saveCredentials, or loadAccount from the credential store, sets the single
 * name and password pair held here, and loadUser sends it.
 */
package com.wellaren.service;

import android.net.Uri;
import android.text.TextUtils;

import com.wellaren.data.forum.ForumAccountManager;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Talks to the forum over HTTP (JSON answers): its info, sign-in and statistics. Keeps one account
 * object a forum module, and the credentials that loadUser signs in with.
 */
public class ForumDataStore {
	/**
	 * The store holds one pair for all modules, not one per module; loadUser sends whichever pair
	 * was saved last.
	 */
	public String username;
	public String password;
	/** The forum's address, from the settings. */
	public String forumUrl;

	private final CredentialStore credentialStore;
	private final Map<Long, ForumAccountManager> accounts = new ConcurrentHashMap<Long, ForumAccountManager>();

	public ForumDataStore(String forumUrl, CredentialStore credentialStore) {
		this.forumUrl = forumUrl;
		this.credentialStore = credentialStore;
	}

	public ForumAccountManager getAccount(long id) {
		// Creates the account on first use; computeIfAbsent on the concurrent map gives every
		// thread the same object for an id.
		return accounts.computeIfAbsent(id, ForumAccountManager::new);
	}

	public void connect(long id) {
		// The address is copied once, when the account first connects, so a later change to
		// forumUrl does not move an account that is already connected.
		getAccount(id).connection = forumUrl;
	}

	public void loadForumInfo(long id) {
		JSONObject json = call(id, "/info", null).data;
		if (json != null) {
			ForumAccountManager.Info info = new ForumAccountManager.Info();
			info.canRegister = json.optString("canRegister", null);
			info.guestPeopleAllowed = json.optString("guestPeopleAllowed", null);
			info.canMessage = json.optString("canMessage", null);
			info.canConversation = json.optString("canConversation", null);
			info.canSearch = json.optString("canSearch", null);
			info.peopleDisabled = json.optString("peopleDisabled", null);
			getAccount(id).info = info;
		}
	}

	public boolean hasSavedCredentials() {
		return username != null && password != null;
	}

	public void saveCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	/** Signs in with the saved credentials; on success the account's user is set. */
	public ServiceResult<ForumAccountManager.User> loadUser(long id) {
		if (TextUtils.isEmpty(username)) {
			// With no name saved, no request is sent and the failure carries no message.
			return new ServiceResult<ForumAccountManager.User>(false, null, null);
		}
		// Both values are URL-encoded into a form body, so this call goes out as a POST.
		ServiceResult<JSONObject> res = call(id, "/signin", "username=" + Uri.encode(username) + "&password=" + Uri.encode(password));
		if (!res.success) {
			return new ServiceResult<ForumAccountManager.User>(false, null, res.message);
		}
		ForumAccountManager.User user = new ForumAccountManager.User();
		// optString gives an empty string for a missing id or name; only avatarUrl falls back to
		// null.
		user.id = res.data.optString("id");
		user.name = res.data.optString("name");
		user.avatarUrl = res.data.optString("avatarUrl", null);
		getAccount(id).user = user;
		return new ServiceResult<ForumAccountManager.User>(true, user, null);
	}

	/** Signs the module's account in again with the credentials kept in the credential store. */
	public boolean loadAccount(long id) {
		ForumAccountManager account = getAccount(id);
		saveCredentials(credentialStore.getUsername(account), credentialStore.getPassword(account));
		return loadUser(id).success;
	}

	public ServiceResult<ForumStatistics> getStatistics(long id) {
		ServiceResult<JSONObject> res = call(id, "/statistics", null);
		if (!res.success) {
			return new ServiceResult<ForumStatistics>(false, null, res.message);
		}
		ForumStatistics statistics = new ForumStatistics();
		statistics.totalThreads = count(res.data, "totalThreads");
		statistics.totalPosts = count(res.data, "totalPosts");
		statistics.totalMembers = count(res.data, "totalMembers");
		statistics.activeMembers = count(res.data, "activeMembers");
		statistics.totalOnline = count(res.data, "totalOnline");
		statistics.guestOnline = count(res.data, "guestOnline");
		return new ServiceResult<ForumStatistics>(true, statistics, null);
	}

	private static Integer count(JSONObject json, String name) {
		// Tells absent from zero: {"totalPosts":8} gives 8, a missing key gives null, and a value
		// optInt cannot read as a number gives 0.
		return json.has(name) ? json.optInt(name) : null;
	}

	/** Sends a request (a POST when there is a form) and reads the forum's answer and its "result" flag. */
	private ServiceResult<JSONObject> call(long id, String path, String form) {
		ForumAccountManager account = getAccount(id);
		if (account.connection == null) {
			// connect sets the field on this same account object, so account.connection is filled
			// in before the URL is built.
			connect(id);
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(account.connection + path).openConnection();
			if (form != null) {
				// Enabling output makes HttpURLConnection send a POST; without a form the request
				// stays a GET.
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(form.getBytes("UTF-8"));
				}
			}
			try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
				// The \A delimiter makes next return the whole body as one token.
				JSONObject json = new JSONObject(scanner.useDelimiter("\\A").next());
				// An answer without a "result" flag counts as success. An HTTP error status makes
				// getInputStream throw an IOException, so only an answer read here can carry the
				// forum's message back to the caller.
				return new ServiceResult<JSONObject>(json.optBoolean("result", true), json, json.optString("message", null));
			}
		} catch (IOException | JSONException ex) {
			ErrorLogger.log(ex);
			// Network and parse failures are logged and reported as a failure with neither data
			// nor message.
			return new ServiceResult<JSONObject>(false, null, null);
		}
	}

	public static class ServiceResult<T> {
		public final boolean success;
		public final T data;
		/** The forum's message, where it sent one. */
		public final String message;

		public ServiceResult(boolean success, T data, String message) {
			this.success = success;
			this.data = data;
			this.message = message;
		}
	}
}
