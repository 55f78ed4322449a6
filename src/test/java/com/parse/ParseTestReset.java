package com.parse;

/** Lets each test start the Application (and so Parse.initialize) again in the same JVM. */
public final class ParseTestReset {

	/** Lets a failing request end after the SDK's retries without the waits between them. */
	public static void retryAtOnce() {
		ParseRequest.setDefaultInitialRetryDelay(0);
	}

	public static void reset() {
		ParseRequest.setDefaultInitialRetryDelay(ParseRequest.DEFAULT_INITIAL_RETRY_DELAY);
		try {
			Parse.destroy();
		} catch (RuntimeException e) {
			// The command cache's notifier may be missing; the rest of destroy() still has to run.
			ParseCorePlugins.getInstance().reset();
			ParsePlugins.reset();
		}
	}
}
