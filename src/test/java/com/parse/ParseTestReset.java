package com.parse;

/** Lets each test start the Application (and so Parse.initialize) again in the same JVM. */
public final class ParseTestReset {

	public static void reset() {
		try {
			Parse.destroy();
		} catch (RuntimeException e) {
			// The command cache's notifier may be missing; the rest of destroy() still has to run.
			ParseCorePlugins.getInstance().reset();
			ParsePlugins.reset();
		}
	}
}
