/*
 * Counts calls in private SharedPreferences and, on every fifth, shows a dialog asking for a
 * rating. Rate now opens the store page and Never both set a done flag that stops further dialogs,
 * while Later just closes it. The return value says whether the dialog was shown.
 */
package com.neurondigital.nudge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/** Asks the player for a rating on every 5th call, until they rate or say never. */
public class Rate {
    public static boolean rateWithCounter(final Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences("rate", Context.MODE_PRIVATE);
        // The count is raised and saved on every call, even after done is set.
        int count = prefs.getInt("count", 0) + 1;
        prefs.edit().putInt("count", count).apply();
        // Asks only at counts 5, 10, 15 and so on; after Later at 5 the next dialog comes at 10.
        if (prefs.getBoolean("done", false) || count % 5 != 0) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("done", true).apply();
                        // Opens the app's own store page, built from its package name.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNeutralButton(R.string.rate_later, null)
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("done", true).apply();
                    }
                })
                .show();
        // True tells the caller a dialog is now on screen.
        return true;
    }
}
