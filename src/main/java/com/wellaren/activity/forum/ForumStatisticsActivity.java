/*
 * Hosts the forum statistics screen. It colours the action bar from the theme and, on first
 * creation only, puts a ForumStatisticsFragment in the content view with the intent's module id
 * passed on as the fragment's ARG_MODULE_ID.
 */
package com.wellaren.activity.forum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumStatisticsFragment;

/**
 * Shows the statistics screen of the forum module named by the intent's ARG_MODULE_ID.
 */
public class ForumStatisticsActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationContext context = (ApplicationContext) getApplicationContext();
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(context.theme.colors.ActionBarBgColor)));
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			// A missing extra passes module 0.
			args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
			ForumStatisticsFragment fragment = new ForumStatisticsFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		}
	}
}
