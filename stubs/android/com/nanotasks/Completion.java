package com.nanotasks;

import android.content.Context;

/**
 * Replacement for NanoTasks: the outcome of a BackgroundWork, delivered on the main thread.
 */
public interface Completion<T> {

	void onSuccess(Context context, T result);

	void onError(Context context, Exception e);

}
