/* Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): it never fills an ad. */
package com.applovin.mediation.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaxAdView extends FrameLayout {
    public MaxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // No ad comes, so the view stays empty.
    public void startAutoRefresh() {
    }

    public void loadAd() {
    }
}
