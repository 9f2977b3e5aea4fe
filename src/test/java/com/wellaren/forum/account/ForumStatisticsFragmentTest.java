/*
 * Checks the statistics screen against the local test forum: the counters it shows, the toast on a
 * tapped row, the empty view when the forum cannot be reached, the recovery on refresh, and how a
 * long value is cut.
 */
package com.wellaren.forum.account;

import static com.wellaren.forum.account.Screens.app;
import static com.wellaren.forum.account.Screens.tapRow;
import static com.wellaren.forum.account.Screens.text;
import static com.wellaren.forum.account.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.free.pool.cash.coins.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.StatisticsEntry;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.net.ServerSocket;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsFragmentTest {
	/**
	 * The card's expected text for the test forum's answer.
	 */
	private static final String COUNTERS = "Statistics|Threads|3|Posts|8|Members|3|Active members|2";

	private ForumStatisticsActivity open() {
		return Robolectric.buildActivity(ForumStatisticsActivity.class,
				new Intent(app(), ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L)).setup().get();
	}

	private static boolean shown(ForumStatisticsActivity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void showsTheCountersTheForumSentAndATapToastsTheValue() throws Exception {
		HttpServer server = Screens.startForum(0);
		ForumStatisticsActivity activity = open();
		View card = activity.findViewById(R.id.card_statistics_stats);
		// Counters arrive from a background task, so the test waits for the card's text.
		until(() -> COUNTERS.equals(text(card)));
		tapRow(card, "Posts");
		assertEquals("8", ShadowToast.getTextOfLatestToast());
		server.stop(0);
	}

	@Test
	public void anUnreachableForumShowsTheEmptyViewAndRefreshReloads() throws Exception {
		int port;
		// Binding a server socket to port 0 and then closing it gives a port where nothing
		// listens.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Set before the activity opens, because the account copies forumUrl on its first request.
		app().forumDataStore.forumUrl = "http://127.0.0.1:" + port;
		ForumStatisticsActivity activity = open();
		until(() -> shown(activity, R.id.empty));
		assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
		// A refused connection ends in a failure without a message, so the screen shows the empty
		// view and no toast.
		assertNull(ShadowToast.getTextOfLatestToast());

		// The forum now listens on the same port, so a refresh reaches it at the address the
		// account already holds.
		HttpServer server = Screens.startForum(port);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		until(() -> shown(activity, R.id.card_statistics_stats) && !shown(activity, R.id.empty));
		assertEquals(COUNTERS, text(activity.findViewById(R.id.card_statistics_stats)));
		server.stop(0);
	}

	@Test
	public void aValueOverTwentyCharactersShowsItsFirstNineteen() throws Exception {
		// No forum runs in this test; the card is built and filled by hand instead.
		ForumStatisticsActivity activity = open();
		ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		StatisticsEntry entry = new StatisticsEntry();
		entry.label = "Posts";
		entry.value = "123456789012345678901";
		ForumStatisticsFragment.StatisticsCard card = fragment.new StatisticsCard(app());
		card.entries = Collections.singletonList(entry);
		card.w();
		CardViewNative view = activity.findViewById(R.id.card_statistics_stats);
		view.setCard(card);
		view.setVisibility(View.VISIBLE);
		// A 21-character value is over twenty, so the card shows its first nineteen characters
		// plus an ellipsis.
		assertEquals("Statistics|Posts|1234567890123456789...", text(view));
		tapRow(view, "Posts");
		// The tap still toasts the whole value.
		assertEquals("123456789012345678901", ShadowToast.getTextOfLatestToast());
	}
}
