package com.meldelio.rchelitoolbox2.flappyGame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Flappy Heli. A 30 ms Handler loop moves the helicopter and the walls and redraws the screen.
 * The helicopter falls on its own and a tap lifts it. Each pair of walls flown past scores a
 * point. Touching a wall or the ground ends the round, and the next tap starts a new one.
 */
public class GameActivity extends AppCompatActivity {

    private static final int DELAY = 30;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable;
    private GameView gameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameView = new GameView(this);
        setContentView(gameView);

        // The runnable reposts itself every 30 ms until onDestroy removes it.
        handler.postDelayed(runnable = new Runnable() {
            @Override
            public void run() {
                gameView.tick();
                handler.postDelayed(this, DELAY);
            }
        }, DELAY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tick loop, which would otherwise keep posting after the view is destroyed.
        handler.removeCallbacks(runnable);
    }

    /**
     * One pair of walls: x is the left edge of both, gapTop the top of the opening between them.
     */
    static class Wall {
        float x;
        float gapTop;
        boolean passed = false;

        Wall(float x, float gapTop) {
            this.x = x;
            this.gapTop = gapTop;
        }
    }

    /**
     * The playing field, drawn with plain rectangles. Sizes and speeds are given in dp and turned
     * into pixels once, so the game plays the same on every screen density. Speeds are per tick.
     */
    static class GameView extends View {

        final float gravity, lift, wallSpeed, wallWidth, gap, wallSpacing, margin;
        final float heliWidth, heliHeight, groundHeight;
        float heliY, speed;
        int score = 0;
        // False before the first tap and after a crash: the screen then stands still until a tap.
        boolean isPlaying = false;
        final List<Wall> walls = new ArrayList<>();
        private final Random random = new Random();
        private final Paint paint = new Paint();

        GameView(Context context) {
            super(context);
            float dp = getResources().getDisplayMetrics().density;
            gravity = 0.6f * dp;
            lift = 8 * dp;
            wallSpeed = 4 * dp;
            wallWidth = 60 * dp;
            gap = 150 * dp;
            wallSpacing = 200 * dp;
            margin = 40 * dp;
            heliWidth = 40 * dp;
            heliHeight = 24 * dp;
            groundHeight = 20 * dp;
            paint.setTextSize(32 * dp);
        }

        // The helicopter flies at a quarter of the width; only its height changes.
        float heliX() {
            return getWidth() / 4f;
        }

        float groundTop() {
            return getHeight() - groundHeight;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The helicopter waits in the middle of the screen for the first tap.
            heliY = h / 2f;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                tap();
            }
            return true;
        }

        void tap() {
            if (!isPlaying) {
                // A new round: back to the middle, no walls and no points.
                heliY = getHeight() / 2f;
                walls.clear();
                score = 0;
                isPlaying = true;
            }
            // A tap replaces the falling speed with a fixed upward one.
            speed = -lift;
            invalidate();
        }

        void tick() {
            if (!isPlaying) {
                return;
            }
            // Gravity makes the fall a little faster every tick.
            speed += gravity;
            heliY += speed;
            // The top of the screen is a ceiling, not a crash.
            if (heliY < 0) {
                heliY = 0;
                speed = 0;
            }

            // A new pair comes in at the right edge once the last one has moved far enough in.
            if (walls.isEmpty() || walls.get(walls.size() - 1).x < getWidth() - wallSpacing) {
                walls.add(new Wall(getWidth(), margin + random.nextFloat() * (groundTop() - gap - 2 * margin)));
            }

            float heliX = heliX();
            for (Wall wall : walls) {
                wall.x -= wallSpeed;
                // A pair counts once, as soon as the helicopter is clear of its right edge.
                if (!wall.passed && wall.x + wallWidth < heliX) {
                    wall.passed = true;
                    score++;
                }
                // Crash when the helicopter is beside the pair but not inside its opening.
                if (heliX + heliWidth > wall.x && heliX < wall.x + wallWidth
                        && (heliY < wall.gapTop || heliY + heliHeight > wall.gapTop + gap)) {
                    isPlaying = false;
                }
            }
            // Pairs gone past the left edge are dropped.
            if (walls.get(0).x + wallWidth < 0) {
                walls.remove(0);
            }

            if (heliY + heliHeight >= groundTop()) {
                isPlaying = false;
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // sky
            canvas.drawColor(Color.rgb(135, 206, 235));

            // walls, green
            paint.setColor(Color.rgb(34, 139, 34));
            for (Wall wall : walls) {
                canvas.drawRect(wall.x, 0, wall.x + wallWidth, wall.gapTop, paint);
                canvas.drawRect(wall.x, wall.gapTop + gap, wall.x + wallWidth, groundTop(), paint);
            }

            // ground, brown
            paint.setColor(Color.rgb(139, 90, 43));
            canvas.drawRect(0, groundTop(), getWidth(), getHeight(), paint);

            // helicopter: a dark rotor bar over a red body
            float heliX = heliX();
            paint.setColor(Color.DKGRAY);
            canvas.drawRect(heliX, heliY, heliX + heliWidth, heliY + heliHeight / 6, paint);
            paint.setColor(Color.RED);
            canvas.drawRect(heliX + heliWidth / 4, heliY + heliHeight / 3, heliX + heliWidth, heliY + heliHeight, paint);

            paint.setColor(Color.BLACK);
            canvas.drawText("Score: " + score, margin / 2, margin, paint);
            if (!isPlaying) {
                canvas.drawText("Tap to play", margin / 2, getHeight() / 3f, paint);
            }
        }
    }
}
