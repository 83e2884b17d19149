/*
 * Builds MainActivity as a visible screen and may call one of its click handlers by name through
 * reflection. If that queues an activity, the new activity replaces the screen that gets drawn.
 * The decor view is then sized by hand, drawn into a bitmap saved as a PNG, and walked to print
 * its visible views. The runner switches to native drawing before any test when the matching
 * native library is on the classpath.
 */
package com.meldelio.rchelitoolbox2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone would: launches MainActivity, optionally taps the menu entry whose
 * android:onClick handler is given as -Dtap=handleClick..., writes a PNG of the screen and prints
 * the visible views. Run with: mvn -q test -Dtest=StartApp [-Dtap=handleClickFlightTimer]
 */
@RunWith(StartApp.Runner.class)
public class StartApp {

    /** Draws the screen for real where Robolectric ships its native graphics for this machine. */
    public static class Runner extends RobolectricTestRunner {
        static {
            // Java reports 64-bit Intel as amd64, while the library's folder uses x86_64.
            String arch = System.getProperty("os.arch").replace("amd64", "x86_64");
            // A graphicsMode already given on the command line is kept. Otherwise native mode is
            // chosen only where the library is found, and the default stays elsewhere.
            if (System.getProperty("robolectric.graphicsMode") == null && Runner.class.getClassLoader()
                    .getResource("native/linux/" + arch + "/librobolectric-nativeruntime.so") != null) {
                // This static initializer runs when the runner class loads, before any runner
                // instance is made.
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void start() throws Exception {
        Host.start();
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(screen).getNextStartedActivity(); // Dexter's permission request
        String tap = System.getProperty("tap", "");
        if (!tap.isEmpty()) {
            // What a tap on a view with android:onClick="<tap>" does.
            MainActivity.class.getMethod(tap, View.class).invoke(screen, screen.findViewById(android.R.id.content));
            // A handler that opens a tool queues its intent. When one is there, the tool is built
            // from that intent and becomes the screen that is drawn.
            Intent started = shadowOf(screen).getNextStartedActivity();
            if (started != null) {
                screen = Robolectric.buildActivity(
                        Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
                        .setup().visible().get();
            }
            // Runs the work the new screen posted during setup, so it is on screen before drawing.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The orientation fixed in the manifest picks the size: a landscape screen is drawn 800 by
        // 480 instead of 480 by 800.
        boolean landscape = screen.getPackageManager().getActivityInfo(screen.getComponentName(), 0).screenOrientation
                == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        int width = landscape ? 800 : 480;
        int height = landscape ? 480 : 800;
        View decor = screen.getWindow().getDecorView();
        // Nothing attaches the decor view to a real display, so measure and layout give it its
        // size by hand.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + ", picture: " + png.getAbsolutePath());
        print(decor);
    }

    /**
     * A view that is not visible is skipped together with its whole subtree. Views are printed in
     * tree order, children after their parent.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // View.NO_ID is -1, so a view without an id gets an empty name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        // A view is printed if it is a TextView, which includes Buttons, or if it has a resource
        // id.
        if (view instanceof TextView || !id.isEmpty()) {
            String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
            System.out.println("  " + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id)
                    + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
