package com.nanotasks;

/**
 * Replacement for NanoTasks (not served): work run off the main thread.
 */
public interface BackgroundWork<T> {

	T doInBackground() throws Exception;

}
