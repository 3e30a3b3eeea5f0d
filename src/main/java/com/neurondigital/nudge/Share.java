/*
 * Shares a picture: the bitmap is written as a PNG into a new MediaStore image entry, and that
 * entry's Uri is offered through the system chooser to apps that take an image.
 */
package com.neurondigital.nudge;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

/** Shares a picture through the apps that take an image. */
public class Share {
    /** Saves the picture as a PNG in MediaStore, where other apps can read it, and offers it to share. */
    public void share_screenshot(Activity activity, Bitmap bitmap) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The resolver creates an empty image entry and returns its Uri, which the stream below
        // fills.
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // try-with-resources closes the stream before the share starts, so the receiving app reads
        // a complete file.
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A write failure is rethrown unchecked and nothing is shared.
            throw new RuntimeException(e);
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // A chooser with no title lets the player pick the app each time.
        activity.startActivity(Intent.createChooser(share, null));
    }
}
