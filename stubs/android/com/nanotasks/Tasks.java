package com.nanotasks;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Replacement for NanoTasks' Tasks: runs the work on AsyncTask's pool and hands its result or its
 * exception to the completion on the main thread.
 */
public class Tasks {

	public static <T> void executeInBackground(final Context context, final BackgroundWork<T> work,
			final Completion<T> completion) {
		new AsyncTask<Void, Void, Object>() {
			private Exception error;

			@Override
			protected Object doInBackground(Void... params) {
				try {
					return work.doInBackground();
				} catch (Exception e) {
					error = e;
					return null;
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object result) {
				if (error != null) {
					completion.onError(context, error);
				} else {
					completion.onSuccess(context, (T) result);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

}
