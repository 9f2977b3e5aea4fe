/*
 * Loads statistics for one forum account on a background task and shows them as a card of label
 * and value rows, or an empty view when there is nothing to show. onActivityCreated resolves the
 * account and starts a LoadStatisticsTask. The task shows the progress bar, connects the account
 * if it has no connection, and fetches the statistics. On completion it builds one entry per
 * non-null count, fills a StatisticsCard, switches between the card and the empty view, and fades
 * the progress bar out through ProgressHideListener. The refresh menu item and an activity result
 * for request code 111 start a new load; onCreate must run first because every later step reads
 * appContext.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.StatisticsEntry;
import com.wellaren.data.forum.ForumAccountManager;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.service.ForumDataStore;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtil;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.free.pool.cash.coins.R;

import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment
{
	/**
	 * Set in onCreate and read by onCreateView, the task and the card classes for the theme and
	 * data store.
	 */
	protected ApplicationContext appContext;
	/**
	 * Read from the "ARG_MODULE_ID" argument; Bundle.getLong yields 0 when the key is absent, and
	 * that id is then passed to the data store.
	 */
	protected long moduleId;

	/**
	 * Holds the current or most recent load so refresh can check its status and avoid overlapping
	 * loads.
	 */
	private LoadStatisticsTask loadTask;
	private ForumAccountManager forum;
	/**
	 * After each load, exactly one of statsCard and emptyView is visible.
	 */
	private CardViewNative statsCard;
	private TextView emptyView;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Any theme value other than "DARK" gets the light layout.
		if (appContext.theme.colors.PrimaryBgColor.equals("DARK"))
		{
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		}
		else
		{
			return inflater.inflate(R.layout.forum_statistics_light, null);
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		moduleId = getArguments().getLong("ARG_MODULE_ID");
		forum = appContext.forumDataStore.getAccount(moduleId);

		// Both views are found through the activity and start hidden, so neither shows until the
		// first load completes.
		statsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		statsCard.setVisibility(View.GONE);

		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		loadTask = new LoadStatisticsTask();
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		try
		{
			MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);

			// A white contrast colour means a dark action bar, so the white icon is chosen; a
			// colour string that fails to parse is caught and logged, and the icon is left unset
			// here.
			if (ColorUtil.getContrastColor(Color.parseColor(appContext.theme.colors.ActionBarBgColor)) == Color.WHITE)
			{
				menuRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
			}
			else
			{
				menuRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		}
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.menu_refresh:
			// Only start a new load when no load is running
			if (loadTask == null || loadTask.status == BackgroundTask.TaskStatus.FINISHED)
			{
				loadTask = new LoadStatisticsTask();
				loadTask.execute();
			}

			break;
		}

		// Refresh still returns the superclass result rather than reporting the item as handled.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Reloads for any result code, and unlike refresh it does not check whether a load is
		// already running.
		if (requestCode == 111)
		{
			loadTask = new LoadStatisticsTask();
			loadTask.execute();
		}
	}

	/**
	 * Runs fetchStatistics off the main thread and applies its result to the views in
	 * onPostExecute.
	 */
	private final class LoadStatisticsTask extends BackgroundTask
	{
		@Override
		protected final Object doInBackground()
		{
			return fetchStatistics();
		}

		@Override
		protected final void onCancelled()
		{

		}

		@SuppressWarnings("unchecked")
		@Override
		protected final void onPostExecute(Object result)
		{
			ForumDataStore.ServiceResult<ForumStatistics> res = (ForumDataStore.ServiceResult<ForumStatistics>) result;

			// A detached fragment has no activity for getString, Toast or the views, so the result
			// is dropped.
			if (!ForumStatisticsFragment.this.isAdded())
			{
				return;
			}

			if (res != null && res.success && res.data != null)
			{
				// The default DecimalFormat follows the locale's grouping, for example 12345
				// becomes "12,345" in an English locale.
				DecimalFormat myFormatter = new DecimalFormat();

				List<StatisticsEntry> entries = new ArrayList<StatisticsEntry>();
				// Each count is added only when non-null, in a fixed order: threads, posts,
				// members, active members, total online, guests.
				if (res.data.totalThreads != null)
				{
					StatisticsEntry entry = new StatisticsEntry();
					entry.label = getString(R.string.total_threads);
					entry.value = myFormatter.format(res.data.totalThreads);
					entries.add(entry);
				}

				if (res.data.totalPosts != null)
				{
					StatisticsEntry entry = new StatisticsEntry();
					entry.label = getString(R.string.total_posts);
					entry.value = myFormatter.format(res.data.totalPosts);
					entries.add(entry);
				}

				if (res.data.totalMembers != null)
				{
					StatisticsEntry entry = new StatisticsEntry();
					entry.label = getString(R.string.total_members);
					entry.value = myFormatter.format(res.data.totalMembers);
					entries.add(entry);
				}


				if (res.data.activeMembers != null)
				{
					StatisticsEntry entry = new StatisticsEntry();
					entry.label = getString(R.string.active_members);
					entry.value = myFormatter.format(res.data.activeMembers);
					entries.add(entry);
				}


				if (res.data.totalOnline != null)
				{
					StatisticsEntry entry = new StatisticsEntry();
					entry.label = getString(R.string.total_online);
					entry.value = myFormatter.format(res.data.totalOnline);
					entries.add(entry);
				}


				if (res.data.guestOnline != null)
				{
					StatisticsEntry entry = new StatisticsEntry();
					entry.label = getString(R.string.guest_online);
					entry.value = myFormatter.format(res.data.guestOnline);
					entries.add(entry);
				}

				if (entries.size() > 0)
				{
					StatisticsCard statisticsCard = new StatisticsCard(appContext);
					statisticsCard.entries = entries;
					statisticsCard.w();
					// The first successful load attaches the card with setCard; later loads take
					// the other branch because a card is already attached.
					if (statsCard.getCard() == null)
					{
						statsCard.setCard(statisticsCard);
					}
					else
					{
						statsCard.a(statisticsCard);
					}
					statsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
				else
				{
					// A successful result whose counts are all null shows the empty view without a
					// toast.
					statsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				statsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);

				// A null result, which fetchStatistics returns after an exception, shows the empty
				// view with no message.
				if (res != null && res.message != null && res.message.length() > 0)
				{
					Toast.makeText(getActivity(), res.message, Toast.LENGTH_LONG).show();
				}
			}

			try
			{
				// When the fragment's view is already gone, the progress bar is left as it is.
				if (getView() != null)
				{
					final ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
					Animation fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					fadeOutAnim.setAnimationListener(new ProgressHideListener(progress));
					progress.startAnimation(fadeOutAnim);
				}
			}
			catch (Exception ex)
			{
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onPreExecute()
		{
			try
			{
				// If getView returns null, the resulting exception is caught and logged and the
				// load still runs.
				final ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
				progress.setVisibility(View.VISIBLE);
			}
			catch (Exception ex)
			{
				ErrorLogger.log(ex);
			}
		}

		/**
		 * Connects lazily only when the account has no connection; any exception during connect or
		 * fetch is logged and yields null.
		 */
		private ForumDataStore.ServiceResult<ForumStatistics> fetchStatistics()
		{
			ForumDataStore.ServiceResult<ForumStatistics> res = null;
			try
			{
				if (forum.connection == null)
				{
					appContext.forumDataStore.connect(moduleId);
				}

				res = appContext.forumDataStore.getStatistics(moduleId);
			}
			catch (Exception ex)
			{
				ErrorLogger.log(ex);
			}

			return res;
		}
	}

	/**
	 * The fade animation does not change the view's visibility, so this listener hides the bar
	 * when the fade ends; otherwise it would reappear.
	 */
	final class ProgressHideListener implements Animation.AnimationListener
	{
		private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar)
		{
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationStart(final Animation animation)
		{
		}

		@Override
		public final void onAnimationEnd(final Animation animation)
		{
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public final void onAnimationRepeat(final Animation animation)
		{
		}
	}

	public final class StatisticsCard extends a_2
	{
		/**
		 * Must be assigned before the card builds its rows, because c() reads it.
		 */
		List<StatisticsEntry> entries;

		private List<c_2> rows;

		public final class StatisticsRow extends a_3
		{
			public String label;

			public String value;
			public int iconRes;

			/**
			 * The click handler toasts the row's full value, which is the only way to read a value
			 * cut short in the row view.
			 */
			public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 parent)
			{
				super(parent);

				a(new d_2()
				{
					@Override
					public final void a(c_2 object)
					{
						StatisticsRow row = (StatisticsRow) object;
						Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		public StatisticsCard(Context context)
		{
			super(context);
		}

		@Override
		protected final i a()
		{
			// The header title is set to the localized "statistics" string.
			StatisticsHeaderCard header = new StatisticsHeaderCard(v);
			header.A = ForumStatisticsFragment.this.getString(R.string.statistics);
			return header;
		}

		@Override
		protected final void b()
		{
			a(false);
		}

		@Override
		protected final List<c_2> c()
		{
			// Rebuilds the row list from entries on each call; every row gets the same grey list
			// icon.
			rows = new ArrayList<c_2>();

			for (StatisticsEntry entry : entries)
			{
				StatisticsRow row = new StatisticsRow(this);
				row.label = entry.label;
				row.value = entry.value;
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rows.add(row);
			}

			return rows;
		}


		/**
		 * Binds a row into the label, value and icon views found in convertView and returns that
		 * same view.
		 */
		@Override
		public final View a(c_2 object, View convertView)
		{
			// Find textViews
			TextView textRowLabel = (TextView) convertView.findViewById(R.id.row_label);
			TextView textRowContent = (TextView) convertView.findViewById(R.id.row_value);
			ImageView iconRowContent = (ImageView) convertView.findViewById(R.id.icon);

			StatisticsRow row = (StatisticsRow) object;

			// Set the content
			textRowLabel.setText(row.label);
			// Values longer than 20 characters are cut to their first 19 characters plus "...": a
			// 25-character value shows as 22 characters, while a 20-character value is shown
			// whole.
			if (row.value.length() > 20)
			{
				textRowContent.setText(row.value.substring(0, 19) + "...");
			}
			else
			{
				textRowContent.setText(row.value);
			}

			iconRowContent.setImageResource(row.iconRes);
			// Tints the icon with a fixed colour at alpha 200 of 255.
			iconRowContent.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}


		@Override
		public final int d()
		{
			// Uses the same "DARK" test as onCreateView, so rows match the fragment's theme.
			if (appContext.theme.colors.PrimaryBgColor.equals("DARK"))
			{
				return R.layout.forum_statistics_cardwithlist_item_dark;
			}
			else
			{
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}

		public final class StatisticsHeaderCard extends i
		{
			public String iconUrl;

			public StatisticsHeaderCard(Context context)
			{
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public final void a(View view)
			{
				if (view != null)
				{
					// Setup icon
					SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (icon != null)
					{
						// A null or empty iconUrl hides the icon instead of loading an image.
						if (TextUtils.isEmpty(iconUrl))
						{
							icon.setVisibility(View.GONE);
						}
						else
						{
							try
							{
								// If building the image controller throws, the exception is logged
								// and the icon's controller is left unchanged.
								icon.setController(com.facebook.drawee.a.a.a_2.a.b().a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(iconUrl)).a()).a(false).a(icon.getController()).c());
							}
							catch (Exception ex)
							{
								ErrorLogger.log(ex);
							}
						}
					}

					TextView title = (TextView) view.findViewById(R.id.card_header_title);
					if (title != null)
					{
						// The title text comes from A, which a() sets; its colour follows the same
						// "DARK" theme test.
						title.setText(A);
						if (appContext.theme.colors.PrimaryBgColor.equals("DARK"))
						{
							title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						}
						else
						{
							title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}
}
