/*
 * Drives the account screen through Robolectric against a local test forum that is started before
 * each test and stopped after it. Each test launches MainActivity or a forum activity and waits
 * with until for background loads to reach the views. It then taps rows, menu items or dialog
 * buttons and checks the intents started, the stored credentials and module 1's account object.
 * Tests that need a signed-in start store credentials before launching, so the first load signs in
 * from them.
 */
package com.wellaren.forum.account;

import static com.wellaren.forum.account.Screens.app;
import static com.wellaren.forum.account.Screens.tapRow;
import static com.wellaren.forum.account.Screens.text;
import static com.wellaren.forum.account.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.pool.cash.coins.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumAccountManager;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
	/**
	 * The account card's expected text when nobody is signed in; SIGNED_IN is the same card after
	 * the test user signs in.
	 */
	private static final String SIGNED_OUT = "Account|Sign in|Sign up";
	private static final String SIGNED_IN = "alice|Messages|Conversations|Profile|Sign out";
	private HttpServer server;

	@Before
	public void startForum() throws Exception {
		server = Screens.startForum(0);
	}

	@After
	public void stopForum() {
		server.stop(0);
	}

	/**
	 * Cards load in background tasks, so setupActivity returns before they show; waiting for the
	 * account card's text leaves the screen settled before the test goes on.
	 */
	private MainActivity launch(String accountCard) throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		until(() -> accountCard.equals(text(main.findViewById(R.id.card_account))));
		return main;
	}

	private ForumAccountManager account() {
		// Module 1 is the id every started intent is expected to carry.
		return app().forumDataStore.getAccount(1);
	}

	private void keepAlice() {
		// Only the credential store is written; nobody is signed in until a screen loads the
		// account.
		app().credentialStore.storeAccount(account(), new String[] { "alice", "secret" });
	}

	private static Intent started(Class<?> activity) {
		// Takes the next started activity off the application's queue, so each call checks one
		// tap, in order.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
		return intent;
	}

	private static ForumAccountFragment fragment(MainActivity main) {
		return (ForumAccountFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void signedOutShowsSignInAndSignUpAndTheForumRowsOpenTheirScreens() throws Exception {
		MainActivity main = launch(SIGNED_OUT);
		View forum = main.findViewById(R.id.card_forum);
		assertEquals("Forum|People|Statistics", text(forum));
		// Lets a second of main-looper time pass so that the progress indicator can be hidden.
		shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
		assertNotNull(((ImageView) main.findViewById(R.id.card_header_ico)).getDrawable());

		tapRow(forum, "People");
		started(ForumPeopleActivity.class);
		tapRow(forum, "Statistics");
		started(ForumStatisticsActivity.class);
		tapRow(main.findViewById(R.id.card_account), "Sign up");
		ShadowActivity.IntentForResult signUp = shadowOf(main).getNextStartedActivityForResult();
		// Sign-up is started for a result with request code 7, which MainActivity answers by
		// reloading.
		assertEquals(7, signUp.requestCode);
		assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
		// The search menu item stays hidden while nobody is signed in.
		assertFalse(fragment(main).searchItem.isVisible());
	}

	@Test
	public void signingInShowsTheUserAndTheirRows() throws Exception {
		MainActivity main = launch(SIGNED_OUT);
		tapRow(main.findViewById(R.id.card_account), "Sign in");
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ForumSignInActivity.class.getName(), intent.getComponent().getClassName());
		// Starts the sign-in screen from the very intent the account card sent, so the module id
		// arrives as it would in the app.
		ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
		((EditText) signIn.findViewById(R.id.username)).setText("alice");
		((EditText) signIn.findViewById(R.id.password)).setText("secret");
		signIn.findViewById(R.id.sign_in).performClick();
		// The sign-in task runs on the worker thread, and the screen finishes only after a
		// successful answer.
		until(signIn::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertEquals("alice", app().credentialStore.getUsername(account()));

		// Hands the OK result to MainActivity, which reloads the account screen.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		until(() -> SIGNED_IN.equals(text(main.findViewById(R.id.card_account))));
		View card = main.findViewById(R.id.card_account);
		until(() -> ((ImageView) card.findViewById(R.id.card_header_ico)).getDrawable() instanceof BitmapDrawable);

		tapRow(card, "Messages");
		started(ForumMessageActivity.class);
		tapRow(card, "Conversations");
		started(ForumConversationActivity.class);
		tapRow(card, "Profile");
		Intent profile = started(ForumProfileActivity.class);
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		// The profile intent carries the user's name and the id from the forum's sign-in answer.
		assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
	}

	@Test
	public void aWrongPasswordShowsTheForumsMessageAndSignsNobodyIn() throws Exception {
		ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class,
				new Intent(app(), ForumSignInActivity.class).putExtra("ARG_MODULE_ID", 1L)).setup().get();
		((EditText) signIn.findViewById(R.id.username)).setText("alice");
		((EditText) signIn.findViewById(R.id.password)).setText("wrong");
		signIn.findViewById(R.id.sign_in).performClick();
		// The toast comes only from onPostExecute, so the test waits for it.
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Wrong name or password", ShadowToast.getTextOfLatestToast());
		assertFalse(signIn.isFinishing());
		// loadUser sets the user only on success, and the sign-in screen stores credentials only
		// then, so both stay null.
		assertNull(account().user);
		assertNull(app().credentialStore.getUsername(account()));
	}

	@Test
	public void signOutAsksAndYesSignsOutForGood() throws Exception {
		keepAlice();
		MainActivity main = launch(SIGNED_IN);
		tapRow(main.findViewById(R.id.card_account), "Sign out");
		// Dismissing the dialog with the negative button must leave the user signed in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertEquals(SIGNED_IN, text(main.findViewById(R.id.card_account)));

		tapRow(main.findViewById(R.id.card_account), "Sign out");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sign out of this forum?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> SIGNED_OUT.equals(text(main.findViewById(R.id.card_account))));
		assertNull(app().credentialStore.getUsername(account()));
		// A fresh launch still shows the signed-out card, since the stored credentials are gone.
		launch(SIGNED_OUT);
	}

	@Test
	public void tasksRunOneAtATimeInTheOrderStarted() throws Exception {
		// The sign-out's AccountLoadTask must end before the reloaded screen's CardsLoadTask starts.
		List<String> ran = Collections.synchronizedList(new ArrayList<String>());
		// The latch keeps the first task inside doInBackground until the second has been queued.
		CountDownLatch release = new CountDownLatch(1);
		new BackgroundTask() {
			@Override
			protected Object doInBackground() {
				try {
					release.await();
				} catch (InterruptedException ex) {
					throw new IllegalStateException(ex);
				}
				return ran.add("first");
			}
		}.execute();
		new BackgroundTask() {
			@Override
			protected Object doInBackground() {
				return ran.add("second");
			}
		}.execute();
		// Gives the worker time to run the second task early if the executor were not serial.
		Thread.sleep(100);
		release.countDown();
		until(() -> ran.size() == 2);
		assertEquals(Arrays.asList("first", "second"), ran);
	}

	@Test
	public void aSubmittedSearchOpensTheSearchScreen() throws Exception {
		keepAlice();
		// This launch signs in from the kept credentials.
		MainActivity main = launch(SIGNED_IN);
		// The menu is made before the first load signs in; the reload after a sign-in makes it anew.
		main.reload();
		// Runs the fragment transaction that reload queued.
		shadowOf(main.getMainLooper()).idle();
		ForumAccountFragment fragment = fragment(main);
		until(() -> fragment.searchItem != null && fragment.searchItem.isVisible());
		fragment.searchItem.expandActionView();
		((SearchView) fragment.searchItem.getActionView()).setQuery("rules", true);
		assertEquals("rules", started(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
	}

	@Test
	public void refreshReloadsTheCardsOneLoadAtATime() throws Exception {
		MainActivity main = launch(SIGNED_OUT);
		// The credentials are kept after the signed-out launch, so only the refresh can sign in
		// with them.
		keepAlice();
		Field cardsTask = ForumAccountFragment.class.getDeclaredField("cardsTask");
		cardsTask.setAccessible(true);
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		Object running = cardsTask.get(fragment(main));
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		// A second refresh while the first load runs must keep the same task rather than start
		// another.
		assertSame(running, cardsTask.get(fragment(main)));
		until(() -> SIGNED_IN.equals(text(main.findViewById(R.id.card_account))));
	}

	@Test
	public void resultOneHundredElevenReloadsTheCards() throws Exception {
		MainActivity main = launch(SIGNED_OUT);
		keepAlice();
		// Calls the fragment's result handler directly; request 111 with OK must load the cards
		// again, which picks up the kept credentials.
		fragment(main).onActivityResult(111, Activity.RESULT_OK, null);
		until(() -> SIGNED_IN.equals(text(main.findViewById(R.id.card_account))));
	}

	@Test
	public void theDarkThemePicksTheDarkLayoutsAndTitle() throws Exception {
		// Set before launch, so the new fragment picks the dark layouts.
		app().theme.colors.PrimaryBgColor = "DARK";
		MainActivity main = launch(SIGNED_OUT);
		assertEquals(0xFF121212, ((ColorDrawable) fragment(main).getView().getBackground()).getColor());
		assertEquals(main.getResources().getColor(R.color.theme_dark_title),
				((TextView) main.findViewById(R.id.card_header_title)).getCurrentTextColor());
	}

	@Test
	public void iconsContrastWithTheActionBar() {
		// #3F51B5 has a brightness of 87, so it gets white; #FFEB3B has 220, so it gets black.
		assertEquals(Color.WHITE, ColorUtil.getContrastColor(Color.parseColor("#3F51B5")));
		assertEquals(Color.BLACK, ColorUtil.getContrastColor(Color.parseColor("#FFEB3B")));
	}
}
