/*
 * Stand-in for Google Play Games' Games entry point (Play Games is not served by the package
 * registries, and a game service is not rebuilt here). Only what GameStatsActivity uses: the
 * screens' intents carry this stand-in's own actions, which no installed app answers.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {

    public static final Object API = "games";
    public static final Object SCOPE_GAMES = "games.scope";

    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";

    public static final class Achievements {
        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.stub.SHOW_ACHIEVEMENTS");
        }
    }

    public static final class Leaderboards {
        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.stub.SHOW_LEADERBOARD")
                    .putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }
    }
}
