// Stand-in for Play services games, not that library and no games service: keeps submitted scores
// and unlocked achievements in memory, and gives plain intents for their screens.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Games {
	public static final Map<String, Long> scores = new HashMap<>();
	public static final Set<String> unlocked = new HashSet<>();

	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
		return new LeaderboardsClient();
	}

	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
		return new AchievementsClient();
	}

	public static class LeaderboardsClient {
		public Task<Intent> getAllLeaderboardsIntent() {
			return new Task<>(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
		}

		public Task<Intent> getLeaderboardIntent(String leaderboardId) {
			return new Task<>(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId));
		}

		public void submitScore(String leaderboardId, long score) {
			scores.put(leaderboardId, score);
		}
	}

	public static class AchievementsClient {
		public void unlock(String id) {
			unlocked.add(id);
		}

		public Task<Intent> getAchievementsIntent() {
			return new Task<>(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
		}
	}
}
