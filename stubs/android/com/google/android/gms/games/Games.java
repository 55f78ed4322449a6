package com.google.android.gms.games;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Google Play Games' achievements (a sign-in service, not rebuilt here): records
 * the ids of the achievements unlocked.
 */
public final class Games {

	private static final Set<String> unlockedAchievements = new LinkedHashSet<String>();

	public static synchronized void unlockAchievement(String achievementId) {
		unlockedAchievements.add(achievementId);
	}

	public static synchronized Set<String> getUnlockedAchievements() {
		return new LinkedHashSet<String>(unlockedAchievements);
	}

}
