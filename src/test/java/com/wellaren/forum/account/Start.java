package com.wellaren.forum.account;

import static com.wellaren.forum.account.Screens.app;
import static com.wellaren.forum.account.Screens.tapRow;
import static com.wellaren.forum.account.Screens.text;
import static com.wellaren.forum.account.Screens.until;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.free.pool.cash.coins.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: serves the stub forum at the settings' address, launches MainActivity in
 * Robolectric, prints the account screen's cards, then opens Statistics and prints its card.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		HttpServer server = Screens.startForum(URI.create(app().forumDataStore.forumUrl).getPort());
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		View account = main.findViewById(R.id.card_account);
		View forum = main.findViewById(R.id.card_forum);
		// Printing earlier would give empty text, since text() skips views that are not visible.
		until(() -> forum.getVisibility() == View.VISIBLE);
		System.out.println("Account card: " + text(account));
		System.out.println("Forum card:   " + text(forum));

		tapRow(forum, "Statistics");
		// Robolectric only records the started intent, so the activity is built from that intent
		// by hand.
		ForumStatisticsActivity statistics = Robolectric.buildActivity(ForumStatisticsActivity.class,
				shadowOf(app()).getNextStartedActivity()).setup().get();
		View card = statistics.findViewById(R.id.card_statistics_stats);
		// The empty view also ends the wait, so a forum without statistics still prints.
		until(() -> card.getVisibility() == View.VISIBLE || statistics.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		System.out.println("Statistics:   " + text(statistics.findViewById(android.R.id.content)));
		server.stop(0);
	}
}
