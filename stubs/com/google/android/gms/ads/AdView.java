package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for Google Mobile Ads' banner AdView (the ads SDK is not served here): an empty View that shows no ad. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /**
     * The id is dropped, unlike in the real AdView.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }
}
