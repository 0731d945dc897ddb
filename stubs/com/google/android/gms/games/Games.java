// Stand-in for the games service, for running here: the entry point to the leaderboards.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Objects;

public final class Games {

    private Games() {
    }

    /** Leaderboards are a signed-in player's: a null account is refused. */
    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        Objects.requireNonNull(account, "no signed-in account");
        return new LeaderboardsClient(activity);
    }
}
