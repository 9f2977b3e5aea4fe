/*
 * Launches the app: sets the action bar to the theme's colour and shows a ForumAccountFragment for
 * the module id read from the settings. The sign-in and sign-up screens report back through
 * onActivityResult, and an OK result from either swaps in a fresh fragment so that the account
 * card loads again.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: shows the account screen of the forum module that the settings name.
 */
public class MainActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationContext context = (ApplicationContext) getApplicationContext();
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(context.theme.colors.ActionBarBgColor)));
		// On re-creation the fragment manager restores the fragment it already had, so a new one
		// is added only on the first start.
		if (savedInstanceState == null) {
			reload();
		}
	}

	/** Puts a new account screen in place of the one shown. */
	public void reload() {
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplicationContext()).forumModuleId);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(args);
		// commit only queues the replace, which runs on a later pass of the main looper; the
		// fragment shown before is dropped.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Sign-in (3) and sign-up (7) start through this activity; their results reload the screen.
		if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
			reload();
		}
	}
}
