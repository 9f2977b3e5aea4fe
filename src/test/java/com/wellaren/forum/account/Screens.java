/*
 * Supports Robolectric runs of the app: it starts the stub forum and repoints the shared
 * application's forumUrl at it, waits on background work by idling the main looper, and flattens a
 * view tree to its visible texts for printing and row lookup.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import java.io.IOException;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: the stub forum, waiting for the app's background work, and reading a screen. */
final class Screens {
	static ApplicationContext app() {
		return (ApplicationContext) RuntimeEnvironment.getApplication();
	}

	/** Starts the stub forum on the port (0: a free one) and points the app at it. */
	static HttpServer startForum(int port) throws IOException {
		HttpServer server = ForumServer.start(port, Path.of("stubs/server/forum.properties"));
		app().forumDataStore.forumUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		return server;
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		// 400 rounds of idling plus a 10 ms sleep give about four seconds before the run fails.
		for (int i = 0; i < 400; i++) {
			// Idling runs tasks posted to the main thread, such as results handed back by
			// background threads, and the sleep gives those threads time to finish.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** The visible texts under the view, "|" between them. */
	static String text(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String child = text(((ViewGroup) view).getChildAt(i));
			// A bar goes only between two non-empty texts, so hidden or empty children add
			// nothing: "A", "", "B" give "A|B".
			text.append(text.length() > 0 && child.length() > 0 ? "|" : "").append(child);
		}
		return text.toString();
	}

	/** Taps the card row whose label is the text. */
	static void tapRow(View card, String label) {
		for (int i = 0; i < ((ViewGroup) card).getChildCount(); i++) {
			View row = ((ViewGroup) card).getChildAt(i);
			// A prefix match finds the row by its label even when its value text follows, as in
			// "Statistics|...".
			if (text(row).startsWith(label)) {
				row.performClick();
				return;
			}
		}
		fail("no row " + label + " in " + text(card));
	}
}
