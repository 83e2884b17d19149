/*
 * Checks that the stats screen's Achievements and Leaderboard buttons start the games client's
 * screens for a result, but only once the activity is fully set up. Buttons are found by their
 * position in the layout and confirmed by label. One test runs create, start and resume; the other
 * runs only create, after which taps start nothing.
 */
package com.meldelio.rchelitoolbox2.gameStats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.games.Games;
import com.meldelio.rchelitoolbox2.Host;
import com.meldelio.rchelitoolbox2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GameStatsActivityTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * The index counts children of the layout set as the content view. The label check makes a
     * reordered layout fail here rather than click the wrong button.
     */
    private static Button button(GameStatsActivity activity, int index, String text) {
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Button button = (Button) screen.getChildAt(index);
        assertEquals(text, button.getText().toString());
        return button;
    }

    @Test
    public void achievementsAndLeaderboardOpenThroughTheClient() {
        GameStatsActivity activity = Robolectric.buildActivity(GameStatsActivity.class).setup().get();

        button(activity, 1, "Achievements").performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.stub.SHOW_ACHIEVEMENTS", started.intent.getAction());
        // Achievements use request code 1 and the leaderboard uses 0. The leaderboard intent also
        // names its board from the app's string resource.
        assertEquals(1, started.requestCode);

        button(activity, 2, "Leaderboard").performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.stub.SHOW_LEADERBOARD", started.intent.getAction());
        assertEquals(activity.getString(R.string.leaderboard_flappy_heli_leaderboard),
                started.intent.getStringExtra(Games.EXTRA_LEADERBOARD_ID));
        assertEquals(0, started.requestCode);
    }

    @Test
    public void tapsBeforeTheClientConnectsDoNothing() {
        // Only create runs, so the client has not connected when the buttons are tapped.
        GameStatsActivity activity = Robolectric.buildActivity(GameStatsActivity.class).create().get();

        button(activity, 1, "Achievements").performClick();
        button(activity, 2, "Leaderboard").performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
