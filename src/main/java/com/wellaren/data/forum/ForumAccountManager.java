/*
 * Holds per-module account state that ForumDataStore fills in from background tasks while screens
 * read it on the UI thread, which is why the fields are volatile. Every permission check reads the
 * forum's flags and answers false until the info has been loaded.
 */
package com.wellaren.data.forum;

/**
 * One forum module's account: what the forum allows, the signed-in user and the connection.
 */
public class ForumAccountManager {
	public final long moduleId;
	public volatile Info info;
	public volatile User user;
	/** The address of the forum this account talks to, once connected. */
	public volatile String connection;

	public ForumAccountManager(long moduleId) {
		this.moduleId = moduleId;
	}

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean canMessage() {
		// Only the exact string "1" counts as yes; null, "0" or "true" all give false.
		return info != null && "1".equals(info.canMessage);
	}

	public boolean canConversation() {
		return info != null && "1".equals(info.canConversation);
	}

	public boolean canSearch() {
		return info != null && "1".equals(info.canSearch);
	}

	public boolean isPeopleDisabled() {
		return info != null && "1".equals(info.peopleDisabled);
	}

	/** The forum's flags; "1" means yes. */
	public static class Info {
		public String canRegister;
		public String guestPeopleAllowed;
		public String canMessage;
		public String canConversation;
		public String canSearch;
		public String peopleDisabled;
	}

	public static class User {
		public String id;
		public String name;
		public String avatarUrl;
	}
}
