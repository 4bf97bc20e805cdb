// Stand-in for Google Mobile Ads' listener of ad events; the stand-in ads never raise any.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
