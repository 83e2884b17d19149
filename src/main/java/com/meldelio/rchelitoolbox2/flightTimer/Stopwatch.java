/*
 * Counts one run in wall-clock milliseconds. start records the start time, run length and
 * reminder. pause saves the elapsed time in currentTime, and resume moves startTime back by that
 * amount so paused time is not counted. getRemainingTime fills package-visible minute, second and
 * millisecond fields and remindUser, which callers read after each call. The elapsed getters use
 * the same split between running and paused.
 */
package com.meldelio.rchelitoolbox2.flightTimer;

public class Stopwatch {

    private long startTime = 0l;
    private boolean running = false;
    private long currentTime = 0l;
    private double totalTimeToRun = 0;
    /**
     * Elapsed milliseconds after which remindUser turns true.
     */
    private double reminder = 0;
    long remainingMinutes = 0;
    long remainingSeconds = 0;
    long remainingMilisec = 0;

    boolean remindUser = false;

    public void start(double timeToRun, double reminder) {
        this.startTime = System.currentTimeMillis();
        this.running = true;
        this.totalTimeToRun = timeToRun;
        this.reminder = (reminder);
        this.currentTime = 0l;
        remindUser = false;
    }

    public void stop() {
        this.running = false;
        remindUser = false;
    }

    public void pause() {
        this.running = false;
        // Stores elapsed ms until the next start clears it.
        this.currentTime = System.currentTimeMillis()-startTime;
    }

    public void resume() {
        this.running = true;
        startTime = System.currentTimeMillis() - currentTime;
    }

    public long getElapsedTimeMili() {
        long elapsed = 0l;
        if (running) {
            // Elapsed tenths of a second (ms/100), wrapped at 1000: 12345 ms gives 123.
            // getElapsedTimeTest computes the same.
            elapsed = (System.currentTimeMillis() - startTime)/100 % 1000;
        } else {
            elapsed = (currentTime/100) % 1000;
        }
        return elapsed ;
    }

    public long getElapsedTimeTest() {
        long elapsed = 0l;
        if (running) {
            elapsed = (System.currentTimeMillis() - startTime)/100 % 1000;
        } else {
            elapsed = (currentTime/100) % 1000;
        }
        return elapsed ;
    }

    public long getElapsedTimeTenths() {
        long elapsed = 0l;
        if (running) {
            // Elapsed hundredths of a second (ms/10), wrapped at 1000.
            elapsed = (System.currentTimeMillis() - startTime)/10 % 1000;
        } else {
            elapsed = (currentTime/10) % 1000;
        }
        return elapsed ;
    }

    /**
     * Seconds within the current minute. The minute getter wraps at 60, and the hour getter has no
     * upper bound.
     */
    public long getElapsedTimeSecs() {
        long elapsed;
        if (running) {
            elapsed = ((System.currentTimeMillis() - startTime) / 1000) % 60;
        } else {
            elapsed = ((currentTime/1000) % 60);
        }
        return elapsed ;
    }

    public long getElapsedTimeMin() {
        long elapsed;
        if (running) {
            elapsed = ((System.currentTimeMillis() - startTime) / 1000 / 60) % 60;
        } else {
            elapsed = ((currentTime / 1000 / 60) % 60);
        }
        return elapsed ;
    }

    public long getElapsedTimeHour() {
        long elapsed;
        if (running) {
            elapsed = (System.currentTimeMillis() - startTime) / 1000 / 60 / 60;
        } else {
            elapsed = (currentTime/1000/60/60);
        }
        return elapsed ;
    }

    public void getRemainingTime() {
        // Either test is enough: the first uses the live clock since startTime, the second the
        // elapsed time saved by pause.
        remindUser = (reminder <=(System.currentTimeMillis()-startTime)|| reminder <= (currentTime));

        long toBeElapsed;
        if (running) {
            toBeElapsed = (long) (totalTimeToRun - (System.currentTimeMillis() - startTime));
        } else {
            toBeElapsed = (long) (totalTimeToRun - currentTime);
        }

        // Splits the remaining time, which the long cast above truncated toward zero. 95432 ms
        // gives 1 min, 35 s and 95432 − 60000 − 35000 = 432 ms. Negative input such as -300 gives
        // 0, 0 and -300.
        remainingMinutes = toBeElapsed / 1000 / 60 % 60;
        remainingSeconds = toBeElapsed / 1000 % 60;

        remainingMilisec = toBeElapsed
          - (remainingMinutes*1000*60)
          - (remainingSeconds*1000);
    }
}
