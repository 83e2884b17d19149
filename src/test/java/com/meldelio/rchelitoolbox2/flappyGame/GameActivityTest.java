/*
 * Tests GameActivity's game view. One test plays through the real 30 ms handler loop by advancing
 * the main looper's clock and sending touch events. The others call tap and tick directly and
 * place walls by hand to reach exact cases. Drawn texts are read back from the shadow canvas to
 * check the score and the prompt.
 */
package com.meldelio.rchelitoolbox2.flappyGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.meldelio.rchelitoolbox2.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private GameActivity.GameView view;

    @Before
    public void setUp() {
        Host.start();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The activity sets the game view as its whole content, so it is the content frame's only
        // child.
        view = (GameActivity.GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void tap() {
        // Only ACTION_DOWN reaches tap, and the position 100,100 plays no part.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
    }

    /** The texts the view draws on the screen. */
    private String screen() {
        // The legacy canvas shadow records every drawText call, which is how the texts on screen
        // are read.
        Canvas canvas = new Canvas();
        view.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.append(drawn.getDrawnTextEvent(i).text).append('\n');
        }
        return texts.toString();
    }

    @Test
    public void playARoundPassAWallHitOneAndStartAgain() {
        // onSizeChanged put the helicopter here before any tap.
        float middle = view.getHeight() / 2f;
        // 300 ms is ten ticks, but tick returns at once while not playing, so the helicopter stays
        // put.
        Host.advance(300);
        assertEquals(middle, view.heliY, 0);
        assertTrue(screen().contains("Tap to play"));

        // Fly through the first pair: tap whenever the helicopter sinks near the opening's bottom.
        tap();
        // The bound of 200 iterations caps the attempt at 6 seconds of game time.
        for (int i = 0; i < 200 && view.score == 0; i++) {
            GameActivity.Wall next = view.walls.isEmpty() ? null : view.walls.get(0);
            // The 40 is raw pixels of slack above the opening's bottom edge. A tap there resets
            // the speed to -lift.
            if (next != null && view.heliY + view.heliHeight > next.gapTop + view.gap - 40) {
                tap();
            }
            Host.advance(30);
        }
        assertTrue(view.isPlaying);
        assertTrue(screen().contains("Score: 1"));

        // Keep tapping: the helicopter climbs and hits the upper part of a wall.
        for (int i = 0; i < 200 && view.isPlaying; i++) {
            tap();
            Host.advance(30);
        }
        assertFalse(view.isPlaying);
        assertTrue(screen().contains("Score: 1"));
        assertTrue(screen().contains("Tap to play"));

        // The tap in the crash state starts a fresh round, then one tick runs.
        tap();
        Host.advance(30);
        assertTrue(view.isPlaying);
        assertTrue(screen().contains("Score: 0"));
        assertFalse(screen().contains("Tap to play"));
    }

    @Test
    public void gravityPullsDownFasterEachTickAndATapLifts() {
        view.tap();
        float start = view.heliY;
        view.tick();
        // The tap sets speed to -lift, and the tick adds gravity to speed and speed to heliY. At
        // density 1 that is start - 8 + 0.6, which is start - 7.4.
        assertEquals(start - view.lift + view.gravity, view.heliY, 0.001);

        float before = view.heliY;
        for (int i = 0; i < 20; i++) {
            view.tick();
        }
        float fall = view.heliY - before;
        view.tick();
        // Speed grows by gravity every tick, so the 22nd tick's drop is larger than the average
        // drop of the 20 before it.
        assertTrue(view.heliY - before - fall > fall / 20);

        view.tap();
        before = view.heliY;
        view.tick();
        // After the tap, one tick moves the helicopter by -lift + gravity, which is negative, so
        // it rises.
        assertTrue(view.heliY < before);
    }

    @Test
    public void aPairScoresOnceWhenFlownPast() {
        view.tap();
        // An opening of height gap centred on the helicopter keeps it clear of both parts of the
        // wall.
        float gapTop = view.heliY - view.gap / 2;
        // The right edge starts wallSpeed/2 past heliX, and one tick moves it wallSpeed to the
        // left, so it ends wallSpeed/2 short of heliX and the pair scores. The passed flag stops
        // it from scoring again on the next tick.
        view.walls.add(new GameActivity.Wall(view.heliX() - view.wallWidth + view.wallSpeed / 2, gapTop));
        view.tick();
        assertEquals(1, view.score);
        view.tick();
        assertEquals(1, view.score);
        assertTrue(view.isPlaying);
    }

    @Test
    public void wallsAndGroundEndTheRoundButTheOpeningDoesNot() {
        view.tap();
        // After one tick this pair's left edge sits exactly at heliX, so the helicopter overlaps
        // it horizontally.
        float x = view.heliX() + view.wallSpeed;
        // The tick lifts the helicopter by lift - gravity, which keeps it inside this opening of
        // height gap.
        view.walls.add(new GameActivity.Wall(x, view.heliY - view.gap / 2));
        view.tick();
        assertTrue(view.isPlaying);

        view.walls.clear();
        // The opening starts below the helicopter even after the tick, so it hits the upper part.
        view.walls.add(new GameActivity.Wall(x, view.heliY + view.heliHeight + view.lift));
        view.tick();
        assertFalse(view.isPlaying);

        view.tap();
        // The tap cleared the walls first. This opening ends lift above the helicopter, so after
        // the tick it hits the lower part.
        view.walls.add(new GameActivity.Wall(x, view.heliY - view.gap - view.lift));
        view.tick();
        assertFalse(view.isPlaying);

        view.tap();
        // With speed zeroed, the tick moves the helicopter down by exactly gravity. Its bottom
        // then lands on groundTop, and the >= test counts touching as a crash.
        view.heliY = view.groundTop() - view.heliHeight - view.gravity;
        view.speed = 0;
        view.tick();
        assertFalse(view.isPlaying);
    }

    @Test
    public void afterACrashTheScreenWaitsAndATapStartsAFreshRound() {
        view.tap();
        view.score = 3;
        // Already below the ground line, so one tick ends the round.
        view.heliY = view.groundTop();
        view.tick();
        assertFalse(view.isPlaying);

        float crashedAt = view.heliY;
        int walls = view.walls.size();
        // While not playing, tick returns before moving anything, so height, walls and score all
        // stay.
        view.tick();
        assertEquals(crashedAt, view.heliY, 0);
        assertEquals(walls, view.walls.size());
        assertEquals(3, view.score);

        // No tick follows, so heliY is still the middle the tap reset it to.
        view.tap();
        assertTrue(view.isPlaying);
        assertEquals(0, view.score);
        assertTrue(view.walls.isEmpty());
        assertEquals(view.getHeight() / 2f, view.heliY, 0);
    }
}
