/*
 * Shows a banner screen whose two buttons open the Google Play Games achievements and leaderboard
 * screens. onCreate inflates the layout, sets the banner text and colour, hides the share view and
 * builds an auto-managed GoogleApiClient for the Games API. The two show methods read that client
 * and launch the Games-provided intents only while it is connected, so a tap before the connection
 * completes does nothing.
 */
package com.meldelio.rchelitoolbox2.gameStats;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.meldelio.rchelitoolbox2.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Gives the user access to the Game Center achievements and leaderboard
 */
public class GameStatsActivity extends AppCompatActivity {

    private static final String TAG = GameStatsActivity.class.getSimpleName();

    /**
     * Built in onCreate and auto-managed, so Play services connects it in this activity's onStart
     * and disconnects it in onStop; until then isConnected is false.
     */
    private GoogleApiClient apiClient = null;

    private TextView tvShare;
    private TextView tvBannerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_stats);

        tvBannerName = findViewById(R.id.tvBannerName);
        tvBannerName.setText("Game Center Access");
        tvBannerName.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));

        tvShare = findViewById(R.id.tvShare);
        tvShare.setVisibility(View.GONE);

        // Create the Google Api Client with access to Games
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                    }
                })
                .build();
    }

    /**
     * The View argument is not used; request code 1 is what tells this screen apart from the
     * leaderboard (0) in any returned result.
     */
    public void showAchievements(View view) {
        if (apiClient != null && apiClient.isConnected()) {
            Intent intent = Games.Achievements.getAchievementsIntent(apiClient);
            startActivityForResult(intent, 1);
        }
    }

    public void showLeaderboard(View view) {
        if (apiClient != null && apiClient.isConnected()) {
            Intent intent = Games.Leaderboards.getLeaderboardIntent(apiClient, getString(R.string.leaderboard_flappy_heli_leaderboard));
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
