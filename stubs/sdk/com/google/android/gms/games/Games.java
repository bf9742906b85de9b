// Stand-in for Google Play Games services (not served here; Google's server): leaderboards,
// achievements, the player and saved games. The server's state lasts for the process and each
// change is logged under the tag "Games".
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
    static final String TAG = "Games";
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final PlayersApi Players = new PlayersApi();

    private static final Map<String, Long> bestScores = new HashMap<>();
    private static final Set<String> unlocked = new HashSet<>();
    static final Map<String, byte[]> snapshots = new HashMap<>();
    static final Set<String> openSnapshots = new HashSet<>();

    public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account) { return new SnapshotsClient(account); }

    static GoogleSignInAccount signedIn(GoogleSignInAccount client) {
        if (client == null) throw new IllegalStateException("not signed in");
        return client;
    }

    private static Intent screen(GoogleSignInAccount client, String action) {
        if (client == null) throw new SecurityException("not signed in");
        return new Intent(action);
    }

    public static final class LeaderboardsApi {
        public Intent getAllLeaderboardsIntent(GoogleSignInAccount client) { return screen(client, "com.google.android.gms.games.SHOW_LEADERBOARDS"); }

        public void submitScore(GoogleSignInAccount client, String leaderboardId, long score) {
            final String key = signedIn(client).getId() + "/" + leaderboardId;
            final Long best = bestScores.get(key);
            // A higher score always counts as better here, whereas a real leaderboard may rank
            // lower scores first; the bests are kept only in memory.
            if (best == null || score > best) bestScores.put(key, score);
            Log.i(TAG, "score " + score + " on " + leaderboardId + ", best " + bestScores.get(key));
        }
    }

    public static final class AchievementsApi {
        public Intent getAchievementsIntent(GoogleSignInAccount client) { return screen(client, "com.google.android.gms.games.SHOW_ACHIEVEMENTS"); }

        public void unlock(GoogleSignInAccount client, String achievementId) {
            if (unlocked.add(signedIn(client).getId() + "/" + achievementId)) Log.i(TAG, "unlocked " + achievementId);
        }
    }

    public static final class PlayersApi {
        public Player getCurrentPlayer(GoogleSignInAccount client) { return new Player(signedIn(client)); }
    }
}
