/*
 * Saves an image of a view as a PNG in the public Pictures directory: takeScreenShot names the
 * file by the current time in milliseconds, getBitmap captures the view, and storeBitmap writes
 * it, asks the media scanner to index it, then plays a shutter sound.
 */
package com.meldelio.rchelitoolbox2.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.meldelio.rchelitoolbox2.R;

import java.io.File;
import java.io.FileOutputStream;

public class TakeAScreenshot {

    private static final String TAG = TakeAScreenshot.class.getSimpleName();
    private Activity activity;
    private View view;

    public TakeAScreenshot(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    private Bitmap getBitmap(View view) {
        // Looks the view up again by its id from the root view, which finds the first view in the
        // tree with that id.
        View screenView = view.getRootView().findViewById(view.getId());
        screenView.setDrawingCacheEnabled(true);
        // The cache is copied into a new bitmap, so turning the cache off next does not affect the
        // returned image.
        Bitmap bitmap = Bitmap.createBitmap(screenView.getDrawingCache());
        screenView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * A failure while writing is printed and told to the user, the file is closed, and no sound
     * plays.
     */
    private void storeBitmap(Bitmap bm, File fileName) {
        try (FileOutputStream fOut = new FileOutputStream(fileName)) {
            bm.compress(Bitmap.CompressFormat.PNG, 85, fOut);
            fOut.flush();
            fOut.close();
            startMediaScanning(fileName.getAbsolutePath());
            //NOTIFY USER
            PlaySound sound = new PlaySound(activity);
            sound.play(R.raw.photo_shutter);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "screenshot could not be saved!", Toast.LENGTH_SHORT).show();
        }
    }

    public void takeScreenShot() {
        String timestamp = String.valueOf(System.currentTimeMillis());
        File imageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), timestamp + ".png");
        Bitmap bitmap;
        bitmap = getBitmap(view);
        storeBitmap(bitmap, imageFile);
    }

    /**
     * Opens the saved file in any app that views images, passing it as a file URI.
     */
    private void openScreenshot(File imageFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(imageFile);
        intent.setDataAndType(uri, "image/*");
        activity.startActivity(intent);

    }


    private void startMediaScanning(String fileAbsolutepath) {
        // Registers the saved file with the media store so gallery apps see it; the completion
        // callback does nothing.
        MediaScannerConnection.scanFile(activity, new String[]{fileAbsolutepath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String s, Uri uri) {
                    }
                });

    }

}
