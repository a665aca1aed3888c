/* Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): it never fills an ad. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /** Reports no fill to the listener on the main thread, after this returns. */
    public void loadAd() {
        if (listener != null) {
            final MaxAdListener target = listener;
            new Handler(Looper.getMainLooper()).post(() -> target.onAdLoadFailed(adUnitId, new MaxError() { }));
        }
    }

    /**
     * Always false here; in the real SDK it turns true once an ad has loaded.
     */
    public boolean isReady() {
        return false;
    }

    public void showAd() {
    }
}
