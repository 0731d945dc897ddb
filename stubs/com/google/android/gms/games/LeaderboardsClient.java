// Stand-in for the games service, for running here. Every submitted score is recorded on the
// device, in shared preferences of the application, per leaderboard id and in the order
// submitted. The leaderboard intent names the leaderboard and holds its recorded scores.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class LeaderboardsClient {

    /** Action of the leaderboard intent. */
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.stand_in.SHOW_LEADERBOARD";

    /** String extra of the leaderboard intent: the leaderboard id. */
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.stand_in.LEADERBOARD_ID";

    /** long[] extra of the leaderboard intent: the leaderboard's recorded scores, oldest first. */
    public static final String EXTRA_SCORES = "com.google.android.gms.games.stand_in.SCORES";

    private static final String PREFERENCES = "com.google.android.gms.games.stand_in.leaderboards";

    private final Context context;

    LeaderboardsClient(Context context) {
        this.context = context;
    }

    public void submitScore(String leaderboardId, long score) {
        if (leaderboardId == null) {
            throw new IllegalArgumentException("no leaderboard id");
        }
        SharedPreferences preferences = preferences();
        String recorded = preferences.getString(leaderboardId, "");
        String scores = recorded.isEmpty() ? Long.toString(score) : recorded + "," + score;
        preferences.edit().putString(leaderboardId, scores).apply();
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARD)
                .putExtra(EXTRA_LEADERBOARD_ID, leaderboardId)
                .putExtra(EXTRA_SCORES, recordedScores(leaderboardId));
        return Tasks.forResult(intent);
    }

    private long[] recordedScores(String leaderboardId) {
        String recorded = preferences().getString(leaderboardId, "");
        if (recorded.isEmpty()) {
            return new long[0];
        }
        String[] parts = recorded.split(",");
        long[] scores = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            scores[i] = Long.parseLong(parts[i]);
        }
        return scores;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
