/*
 * Signs a user in to one forum module. A click starts a SignInTask, which puts the typed name and
 * password into the shared ForumDataStore and asks the forum for the user off the UI thread. Back
 * on the UI thread, a success stores the pair in the CredentialStore and closes the screen with
 * RESULT_OK, which MainActivity answers by reloading. A refusal leaves the screen open.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.free.pool.cash.coins.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccountManager;
import com.wellaren.service.ForumDataStore;
import com.wellaren.task.BackgroundTask;

/**
 * Signs in to the forum of the intent's ARG_MODULE_ID with a name and password. On success they are
 * kept in the credential store and the result is RESULT_OK; on failure the forum's message shows.
 */
public class ForumSignInActivity extends AppCompatActivity {
	private ApplicationContext context;
	private long moduleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		context = (ApplicationContext) getApplicationContext();
		// A missing extra gives module 0.
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each click queues its own task with the text read at that click, and
				// BackgroundTask runs the tasks one after another.
				new SignInTask(((EditText) findViewById(R.id.username)).getText().toString(),
						((EditText) findViewById(R.id.password)).getText().toString()).execute();
			}
		});
	}

	private final class SignInTask extends BackgroundTask {
		private final String username;
		private final String password;

		SignInTask(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		protected Object doInBackground() {
			// loadUser signs in with whatever pair the data store holds, so the typed pair has to
			// be put there first.
			context.forumDataStore.saveCredentials(username, password);
			ForumDataStore.ServiceResult<ForumAccountManager.User> res = context.forumDataStore.loadUser(moduleId);
			if (!res.success) {
				// A refused sign-in leaves no credentials behind for the next load to try.
				context.forumDataStore.saveCredentials(null, null);
			}
			return res;
		}

		@Override
		protected void onPostExecute(Object result) {
			ForumDataStore.ServiceResult<?> res = (ForumDataStore.ServiceResult<?>) result;
			if (res.success) {
				// The pair is kept under this module's account, so a later load can sign in again
				// from the store.
				context.credentialStore.storeAccount(context.forumDataStore.getAccount(moduleId), new String[] { username, password });
				setResult(RESULT_OK);
				finish();
			} else if (res.message != null) {
				Toast.makeText(ForumSignInActivity.this, res.message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
