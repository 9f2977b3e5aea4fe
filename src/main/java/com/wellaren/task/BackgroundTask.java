/*
 * Runs tasks on one shared worker thread. execute calls onPreExecute on the caller's thread,
 * queues doInBackground on the single-thread executor, then posts the result to the main looper
 * for onPostExecute. Because the executor is static and has one thread, a task that blocks holds
 * up every task queued after it, in every screen.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the UI thread, with onPreExecute and onPostExecute on it. Tasks run one
 * at a time, in the order they were started.
 */
public abstract class BackgroundTask {
	public enum TaskStatus {
		PENDING, RUNNING, FINISHED
	}

	private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

	public volatile TaskStatus status = TaskStatus.PENDING;

	public final void execute(Void... params) {
		status = TaskStatus.RUNNING;
		onPreExecute();
		final Handler uiThread = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Object result = doInBackground();
				uiThread.post(new Runnable() {
					@Override
					public void run() {
						// status becomes FINISHED on the main thread just before onPostExecute
						// runs, not when doInBackground returns.
						status = TaskStatus.FINISHED;
						onPostExecute(result);
					}
				});
			}
		});
	}

	protected abstract Object doInBackground();

	protected void onPreExecute() {
	}

	protected void onPostExecute(Object result) {
	}

	/** Called instead of onPostExecute for a cancelled task; nothing cancels one yet. */
	protected void onCancelled() {
	}
}
