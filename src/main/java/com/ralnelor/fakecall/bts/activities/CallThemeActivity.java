/*
 * Shows a two-column grid of themes from AppAssets.appNames through ThemeAdapter, under a toolbar
 * titled "Theme". The banner works as on the group screen: a Facebook banner whose unit id Prefs
 * can override, replaced on error by an AppLovin banner when firstAppKey is "yes". onCreate
 * creates Prefs first because both the banner and the adapter read it.
 */
package com.ralnelor.fakecall.bts.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.ads.MaxAdView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.ralnelor.fakecall.bts.R;
import com.ralnelor.fakecall.bts.adapters.ThemeAdapter;
import com.ralnelor.fakecall.bts.util.AppAssets;
import com.ralnelor.fakecall.bts.util.Prefs;

public class CallThemeActivity extends AppCompatActivity {
    RecyclerView recyclerView;

    private FrameLayout adFrame;
    private Prefs prefs;

    /**
     * Loads a 50dp-high Facebook banner into adFrame using the firstBannerKey unit id from Prefs,
     * defaulting to the bundled FB_BANNERID.
     */
    private void loadBannerAd() {
        adFrame = findViewById(R.id.adFrame);

        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this,
                prefs.getStringValue(Prefs.firstBannerKey, this.getString(R.string.FB_BANNERID)),
                AdSize.BANNER_HEIGHT_50);


        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {

                // Fall back to the AppLovin banner when enabled
                if (prefs.getStringValue(Prefs.firstAppKey, "yes").equals("yes")){
                    // The AppLovin view takes the slot and refreshes itself. When firstAppKey is
                    // not "yes", nothing replaces the failed banner.
                    MaxAdView adViewMax = findViewById(R.id.maxadview);
                    adFrame.setVisibility(View.GONE);
                    adViewMax.setVisibility(View.VISIBLE);
                    adViewMax.startAutoRefresh();
                    adViewMax.loadAd();
                }


            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        adFrame.addView(adView);
        com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig().withAdListener(adListener).build();
        adView.loadAd(loadAdConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_theme);

        // Setting the navigation bar color needs API 21, hence the version check; older devices
        // keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        }

        // This must come before loadBannerAd, which reads prefs straight away.
        prefs = new Prefs(getApplicationContext());
        loadBannerAd();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.back_black_icon);


        getSupportActionBar().setTitle("Theme");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        // ThemeAdapter is handed the same Prefs instance the banner reads.
        ThemeAdapter adapter = new ThemeAdapter(this, AppAssets.appNames, prefs);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);
    }

}
