package com.meldelio.rchelitoolbox2.facebookShare;

import android.app.Activity;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Opens Facebook's share dialog for the app's store page, from the main menu and from the tools.
 */
public class FacebookShare {

    private Activity activity;

    public FacebookShare(Activity activity) {
        this.activity = activity;
    }

    /**
     * The main menu's share of the app: the same dialog as the tools' share.
     */
    public void shareLogo() {
        showDialog();
    }

    /**
     * The tools' share: the same page of the app.
     */
    public void showDialog() {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()))
                .build();
        new ShareDialog(activity).show(content);
    }
}
