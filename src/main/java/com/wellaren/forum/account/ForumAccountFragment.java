/*
 * Shows a forum module's account screen as two list cards: one with sign-in and user actions, and
 * one with forum-wide pages. Each row opens an activity for the module id taken from the fragment
 * arguments. After the activity is created, CardsLoadTask loads any missing forum info and user in
 * the background, then builds both cards from the shared ForumAccountManager, reveals them and
 * fades out the progress bar. Which rows appear depends on sign-in state and flags in that
 * account, so the cards are rebuilt on refresh and on one activity result code. Sign-out clears
 * the stored user and asks the host activity to reload, and the options menu adds a search box
 * whose submitted query opens the forum search activity.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumAccountManager;
import com.wellaren.forum.BaseFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtil;
import com.wellaren.util.ErrorLogger;
import com.wellaren.task.BackgroundTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.free.pool.cash.coins.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Application object cast in onCreate; it holds the theme colors, the forum data store and the
	 * credential store that every part of this screen reads.
	 */
	protected ApplicationContext context;
	protected MenuItem searchItem = null;
	/**
	 * Module whose forum this screen shows; read from the arguments and put as ARG_MODULE_ID on
	 * every intent started here.
	 */
	protected long moduleId;
	private SearchView searchView;
	/**
	 * Account state shared with the data store; rows, menu visibility and both background tasks
	 * read it, and sign-out clears its user.
	 */
	private ForumAccountManager account;
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	/**
	 * Most recent card load, kept so a refresh can tell whether a load is still running.
	 */
	private CardsLoadTask cardsTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the search and refresh items do
		// not appear.
		setHasOptionsMenu(true);
		// Relies on the application object being an ApplicationContext; any other application
		// class makes this cast throw ClassCastException.
		context = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = null;
		// Only the exact string DARK selects the dark layout; any other value gets the light one.
		if (context.theme.colors.PrimaryBgColor.equals("DARK")) {
			root = inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			root = inflater.inflate(R.layout.forum_account_light, null);
		}
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments must be set before this point, or getArguments() is null and this throws; a
		// missing key yields module id 0.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		account = context.forumDataStore.getAccount(moduleId);
		// Looked up through the activity, so the card ids must exist in the activity's view
		// hierarchy.
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		// Both cards stay hidden until CardsLoadTask has built their contents.
		accountCard.setVisibility(View.GONE);
		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		// First load; its completion builds and shows the cards.
		cardsTask = new CardsLoadTask();
		cardsTask.execute();
	}

	/**
	 * List card for sign-in related actions. Each build reads the account afresh, so a new
	 * instance is needed to reflect changed state.
	 */
	public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		public AccountCard(Context context) {
			super(context);
		}

		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

		/**
		 * When signed in with a non-empty user name, the header carries that name and the avatar
		 * URL. Otherwise it carries the localized account label and no URL, which makes the header
		 * show the placeholder avatar.
		 */
		protected it.gmariotti.cardslib.library.a.i a() {
			AccountCardHeader header = new AccountCardHeader(v);
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.name)) {
				header.A = account.user.name;
				header.avatarUrl = account.user.avatarUrl;
			} else {
				header.A = getString(R.string.account);
			}
			return header;
		}

		protected void b() {
			a(false);
		}

		/**
		 * Rows are added in a fixed order from sign-in state and capabilities. Signed out with
		 * registration flagged, the list is Sign in, Sign up. Signed in with messaging and
		 * conversations, it is Messages, Conversations, Profile, Sign out.
		 */
		protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

			if (!account.isSignedIn()) {
				AccountRowItem accountRowItem = new AccountRowItem(this);
				accountRowItem.title = getString(R.string.sign_in);
				accountRowItem.action = "SIGNIN";
				accountRowItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(accountRowItem);
			}

			// Sign up is offered only when the forum info flags registration as enabled
			if (!account.isSignedIn() && account.info != null && account.info.canRegister != null
					&& account.info.canRegister.equals("1")) {
				AccountRowItem accountRowItem = new AccountRowItem(this);
				accountRowItem.title = getString(R.string.sign_up);
				accountRowItem.action = "SIGNUP";
				accountRowItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(accountRowItem);
			}

			// Messages and Conversations are separate capability checks, so a signed-in user may
			// see either, both or neither.
			if (account.isSignedIn() && account.canMessage()) {
				AccountRowItem accountRowItem = new AccountRowItem(this);
				accountRowItem.title = getString(R.string.messages);
				accountRowItem.action = "MESSAGE";
				accountRowItem.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(accountRowItem);
			}

			if (account.isSignedIn() && account.canConversation()) {
				AccountRowItem accountRowItem = new AccountRowItem(this);
				accountRowItem.title = getString(R.string.conversations);
				accountRowItem.action = "CONVERSATION";
				accountRowItem.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(accountRowItem);
			}

			if (account.isSignedIn()) {
				AccountRowItem accountRowItem = new AccountRowItem(this);
				accountRowItem.title = getString(R.string.profile);
				accountRowItem.action = "PROFILE";
				accountRowItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(accountRowItem);
			}

			if (account.isSignedIn()) {
				AccountRowItem accountRowItem = new AccountRowItem(this);
				accountRowItem.title = getString(R.string.sign_out);
				accountRowItem.action = "SIGNOUT";
				accountRowItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(accountRowItem);
			}

			return items;
		}

		/**
		 * Binds one row view. No row here assigns a subtitle, so the value text is set to null and
		 * shows nothing.
		 */
		public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 object, View v) {
			TextView rowTitleView = (TextView) v.findViewById(R.id.row_label);
			TextView rowValueView = (TextView) v.findViewById(R.id.row_value);
			ImageView imageView = (ImageView) v.findViewById(R.id.icon);

			AccountRowItem accountRowItem = (AccountRowItem) object;

			rowTitleView.setText(accountRowItem.title);
			rowValueView.setText(accountRowItem.subtitle);
			imageView.setImageResource(accountRowItem.iconRes);
			// Every icon gets the same tint, alpha 200 of 255, whatever the theme.
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));
			return v;
		}

		/**
		 * Row layout follows the same DARK check as the page layout.
		 */
		public int d() {
			if (context.theme.colors.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * Header with an avatar and a title; an empty avatarUrl switches from a loaded image to a
		 * theme placeholder.
		 */
		public final class AccountCardHeader extends it.gmariotti.cardslib.library.a.i {
			public String avatarUrl;

			public AccountCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			/**
			 * Each child view is null-checked on its own, so a header layout lacking one still
			 * renders the other.
			 */
			public void a(View view) {
				if (view != null) {
					//Set avatar
					SimpleDraweeView cardHeaderDraweeView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (cardHeaderDraweeView != null) {
						try {
							// A null or empty URL loads the theme's default avatar drawable
							// instead of a network image.
							if (TextUtils.isEmpty(avatarUrl)) {
								//Load placeholder
								if (context.theme.colors.PrimaryBgColor.equals("DARK")) {
									com.facebook.drawee.a.a.c_2 controllerBuilder = com.facebook.drawee.a.a.a_2.a.b()
											.a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark).a()).a(false)
											.a(cardHeaderDraweeView.getController());
									cardHeaderDraweeView.setController(controllerBuilder.c());
								} else {
									com.facebook.drawee.a.a.c_2 controllerBuilder = com.facebook.drawee.a.a.a_2.a.b()
											.a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light).a()).a(false)
											.a(cardHeaderDraweeView.getController());
									cardHeaderDraweeView.setController(controllerBuilder.c());
								}

							} else {
								// Uri.parse does not validate the string. Any exception while
								// building or setting the controller is caught below and only
								// logged, leaving the view's previous image in place.
								com.facebook.drawee.a.a.c_2 controllerBuilder = com.facebook.drawee.a.a.a_2.a.b()
										.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(avatarUrl)).a()).a(false)
										.a(cardHeaderDraweeView.getController());
								cardHeaderDraweeView.setController(controllerBuilder.c());
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}

					//Set title
					TextView textView = (TextView) view.findViewById(R.id.card_header_title);
					if (textView != null) {
						// Title text color follows the same DARK check.
						textView.setText(A);
						if (context.theme.colors.PrimaryBgColor.equals("DARK")) {
							textView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
						} else {
							textView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * One account row; action is the key the click listener dispatches on.
		 */
		class AccountRowItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
			public String title;

			public String subtitle;

			public String action;

			public int iconRes;

			public AccountRowItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);
				// Each row installs its own listener, which casts the clicked object back to
				// AccountRowItem, so only such rows may reach it.
				it.gmariotti.cardslib.library.prototypes.a_2.d_2 listener = new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {

					@Override
					public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 object) {
						AccountRowItem rowItem = (AccountRowItem) object;
						// Dispatches on the action string; each branch starts an activity that
						// carries this module id.
						if (rowItem.action.equals("MESSAGE")) {
							Intent intent = new Intent(context, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
							return;
						}
						if (rowItem.action.equals("CONVERSATION")) {
							Intent intent = new Intent(context, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
							return;
						}
						if (rowItem.action.equals("SETTINGS")) {
							Intent intent = new Intent(context, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (rowItem.action.equals("PEOPLE")) {
							Intent intent = new Intent(context, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (rowItem.action.equals("PROFILE")) {
							// Rechecked at click time because the account may have been signed out
							// after the row was built.
							if (account.isSignedIn()) {
								Intent intent = new Intent(context, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.user.name);
								intent.putExtra("ARG_USER_ID", account.user.id);
								getActivity().startActivity(intent);
							}

						} else if (rowItem.action.equals("SIGNIN")) {
							Intent intent = new Intent(context, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Started for a result through the host activity, with request code 3.
							getActivity().startActivityForResult(intent, 3);

						} else if (rowItem.action.equals("SIGNUP")) {
							Intent intent = new Intent(context, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Started for a result through the host activity, with request code 7.
							getActivity().startActivityForResult(intent, 7);

						} else if (rowItem.action.equals("SIGNOUT")) {
							// Sign-out asks for confirmation first; the No button only dismisses
							// the dialog.
							new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(getString(R.string.sign_out_prompt))
									.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Clears the in-memory user first, then the stored
											// account details and cookie. It then starts a
											// background account reload and asks the host
											// MainActivity to reload.
											account.user = null;
											context.credentialStore.storeAccount(account, null);
											context.credentialStore.storeCookie(account, null);
											new AccountLoadTask().execute();
											((MainActivity) getActivity()).reload();
										}
									}).setNegativeButton(getString(R.string.no), null).show();
						}
					}
				};
				a(listener);
			}
		}
	}

	/**
	 * List card for forum-wide pages; its header title is always the fixed forum label.
	 */
	public final class ForumStatsCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		public ForumStatsCard(Context context) {
			super(context);
		}

		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

		protected it.gmariotti.cardslib.library.a.i a() {
			ForumStatsCardHeader header = new ForumStatsCardHeader(v);
			header.A = getString(R.string.forum);
			return header;
		}

		protected void b() {
			a(false);
		}

		/**
		 * Statistics is always added last. People comes first only when forum info is loaded,
		 * people is not disabled, and either guests may see people or the user is signed in. For
		 * example, a guest with guestPeopleAllowed "1" gets People, Statistics; with "0" the guest
		 * gets Statistics only.
		 */
		protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

			// People is shown when guests may see it, or to signed-in users
			if (account.info != null && !account.isPeopleDisabled()
					&& ((account.info.guestPeopleAllowed != null && account.info.guestPeopleAllowed.equals("1"))
							|| account.isSignedIn())) {
				ForumStatsItem forumStatsItem = new ForumStatsItem(this);
				forumStatsItem.title = getString(R.string.people);
				forumStatsItem.action = "PEOPLE";
				forumStatsItem.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(forumStatsItem);
			}

			ForumStatsItem forumStatsItem = new ForumStatsItem(this);
			forumStatsItem.title = getString(R.string.statistics);
			forumStatsItem.action = "STATISTICS";
			forumStatsItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
			items.add(forumStatsItem);

			return items;
		}

		/**
		 * Binds rows the same way as the account card, tint included.
		 */
		public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 object, View v) {
			TextView rowTitleView = (TextView) v.findViewById(R.id.row_label);
			TextView rowValueView = (TextView) v.findViewById(R.id.row_value);
			ImageView imageView = (ImageView) v.findViewById(R.id.icon);

			ForumStatsItem forumStatsItem = (ForumStatsItem) object;

			rowTitleView.setText(forumStatsItem.title);
			rowValueView.setText(forumStatsItem.subtitle);
			imageView.setImageResource(forumStatsItem.iconRes);
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));
			return v;
		}

		public int d() {
			if (context.theme.colors.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		public final class ForumStatsCardHeader extends it.gmariotti.cardslib.library.a.i {
			public String avatarUrl;

			public ForumStatsCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			/**
			 * The stats card's header builder sets no avatar URL, so the icon view is hidden; a
			 * set URL would load as in the account header.
			 */
			public void a(View view) {
				if (view != null) {
					//Set avatar
					SimpleDraweeView cardHeaderDraweeView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (cardHeaderDraweeView != null) {
						if (TextUtils.isEmpty(avatarUrl)) {
							cardHeaderDraweeView.setVisibility(View.GONE);
						} else {
							try {
								com.facebook.drawee.a.a.c_2 controllerBuilder = com.facebook.drawee.a.a.a_2.a.b()
										.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(avatarUrl)).a())
										.a(false)
										.a(cardHeaderDraweeView.getController());
								cardHeaderDraweeView.setController(controllerBuilder.c());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}
					}

					//Set title
					TextView textView = (TextView) view.findViewById(R.id.card_header_title);
					if (textView != null) {
						textView.setText(A);
						if (context.theme.colors.PrimaryBgColor.equals("DARK")) {
							textView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
						} else {
							textView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * Row for the forum card; its listener acts on STATISTICS and PEOPLE.
		 */
		class ForumStatsItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
			public String title;

			public String subtitle;

			public String action;

			public int iconRes;

			public ForumStatsItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);
				it.gmariotti.cardslib.library.prototypes.a_2.d_2 listener = new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {

					@Override
					public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 object) {
						// Any other action value is ignored.
						ForumStatsItem forumStatsItem = (ForumStatsItem) object;
						if (forumStatsItem.action.equals("STATISTICS")) {
							Intent intent = new Intent(context, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (forumStatsItem.action.equals("PEOPLE")) {
							Intent intent = new Intent(context, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						}
					}
				};
				a(listener);
			}
		}
	}

	/**
	 * Inflates the shared browse menu, then sets search visibility and icon colors. Any failure is
	 * logged and the menu keeps whatever state it reached.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);

			// Search needs either an account that can search or a signed-in user, plus a
			// MainActivity host; otherwise the item is hidden and its icons are left unchanged.
			if ((account.canSearch() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
				searchItem.setVisible(true);

				searchView = (SearchView) searchItem.getActionView();
				try {
					// Assumes current activity is the searchable activity
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));

					SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
					if (searchManager != null) {
						// getSearchableInfo returns null when the activity declares no searchable
						// configuration, and the view is then given null.
						SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(info);
					}
					// This fragment receives the submit, change and close events.
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception e) {
					ErrorLogger.log(e);
				}

				// Icons are chosen to contrast with the action bar: if the contrast color for its
				// background is white, white icons are used, else black ones. A color string that
				// Color.parseColor cannot read throws, and the outer catch logs it, leaving the
				// default icons.
				if (ColorUtil.getContrastColor(Color.parseColor(context.theme.colors.ActionBarBgColor)) == Color.WHITE) {
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}

			} else {
				searchItem.setVisible(false);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

	}

	/**
	 * A refresh while a load is still running is ignored, so repeated taps do not start a second
	 * load.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			if (cardsTask == null || cardsTask.status == BackgroundTask.TaskStatus.FINISHED) {
				cardsTask = new CardsLoadTask();
				cardsTask.execute();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 111 rebuilds the cards without checking whether a load is already running.
		if (requestCode == 111) {
			cardsTask = new CardsLoadTask();
			cardsTask.execute();
		}
	}

	/**
	 * Background load whose completion, successful or not, rebuilds both cards.
	 */
	private final class CardsLoadTask extends BackgroundTask {

		@Override
		protected Object doInBackground() {
			// Returns a Boolean success flag, but onPostExecute builds the cards either way.
			return syncAccount();
		}

		@Override
		protected void onPreExecute() {
			try {
				// A missing view or progress bar is logged rather than stopping the load.
				ProgressBar progressBar = ((ProgressBar) getView().findViewById(R.id.progress));
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(Object result) {

			// The task can finish after the fragment is detached, when getString and the views it
			// needs are no longer usable.
			if (isAdded()) {
				// New card objects each time, so the rows reflect the account state just loaded.
				AccountCard card = new AccountCard(context);
				card.w();

				// The first load attaches the card with setCard; later loads go through the card
				// view's other branch instead.
				if (accountCard.getCard() == null) {
					accountCard.setCard(card);
				} else {
					accountCard.a(card);
				}
				accountCard.setVisibility(View.VISIBLE);

				ForumStatsCard forumCardItem = new ForumStatsCard(context);
				forumCardItem.w();

				if (forumCard.getCard() == null) {
					forumCard.setCard(forumCardItem);
				} else {
					forumCard.a(forumCardItem);
				}

				forumCard.setVisibility(View.VISIBLE);

				try {
					if (getView() != null) {
						ProgressBar progressBar = ((ProgressBar) getView().findViewById(R.id.progress));
						// The fade alone does not hide the bar, so HideProgressListener sets it
						// GONE when the animation ends.
						Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						animation.setAnimationListener(new HideProgressListener(progressBar));

						progressBar.startAnimation(animation);
					}
				} catch (Exception ee) {
					ErrorLogger.log(ee);
				}
			}
		}

		/**
		 * Loads forum info only if absent, and the user only if none is set. Before loading the
		 * user, it copies the credential store's username and password into the data store if the
		 * data store has none saved. Any exception is logged and reported as false.
		 */
		private Boolean syncAccount() {
			try {
				if (account.info == null) {
					context.forumDataStore.loadForumInfo(moduleId);
				}

				if (account.user == null) {

					if (!context.forumDataStore.hasSavedCredentials()) {
						String username = context.credentialStore.getUsername(account);
						String password = context.credentialStore.getPassword(account);
						context.forumDataStore.saveCredentials(username, password);
					}

					context.forumDataStore.loadUser(moduleId);
				}
				return true;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}
		}
	}

	/**
	 * Hides the progress bar once its fade-out animation ends.
	 */
	final class HideProgressListener implements Animation.AnimationListener {

		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onClose() {
		// False keeps SearchView's default close behavior of clearing and iconifying.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Intent intent = new Intent(context, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		getActivity().startActivity(intent);
		searchItem.collapseActionView();
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing does nothing here; only a submit acts.
		return false;
	}

	/**
	 * Background account reload started from the sign-out confirmation.
	 */
	private final class AccountLoadTask extends BackgroundTask {
		boolean accountLoaded;

		@Override
		protected Object doInBackground() {

			// Loads the account first, then clears the data store's username and password fields.
			accountLoaded = context.forumDataStore.loadAccount(moduleId);
			context.forumDataStore.username = null;
			context.forumDataStore.password = null;

			return null;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				if (!isAdded()) {
					return;
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}
}
