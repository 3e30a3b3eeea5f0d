package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener (the ads SDK is not served here): the events an ad reports. */
public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
