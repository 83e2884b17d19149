package com.meldelio.rchelitoolbox2;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Back as a phone does it: Robolectric's activity only finishes, while a phone first pops the
 * activity's fragment back stack (a web page or manual page shown over a screen). Set for every
 * test in robolectric.properties.
 */
@Implements(Activity.class)
public class PhoneBack extends ShadowActivity {
    @Implementation
    @Override
    protected void onBackPressed() {
        if (!realActivity.getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
