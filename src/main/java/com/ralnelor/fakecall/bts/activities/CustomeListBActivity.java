/*
 * Lists the contacts saved under "caller" by the create screen, or an empty-state text when there
 * are none. Tapping a contact copies its name, number, image and video paths into Prefs, stores
 * the position in selectedIndex and loads an interstitial behind a non-cancelable "Loading Ad..."
 * dialog. Each outcome ends by starting VideoCallActivity: after the ad closes, when it cannot be
 * shown or when no ad loads. A Facebook banner is added to adFrame with an AppLovin banner as
 * fallback on error, gated by the firstAppKey preference (default "yes").
 */
package com.ralnelor.fakecall.bts.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ralnelor.fakecall.bts.R;
import com.ralnelor.fakecall.bts.adapters.ContactAdapter;
import com.ralnelor.fakecall.bts.extratools.Contact;
import com.ralnelor.fakecall.bts.util.Prefs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class CustomeListBActivity extends AppCompatActivity {
    /**
     * Static so the next screen can read which row was tapped; overwritten on every tap, before
     * the interstitial loads.
     */
    public static int selectedIndex;
    ArrayList<Contact> contacts;
    ListView contactListView;
    TextView emptyView;
    private Prefs prefs;
    private FrameLayout adFrame;

    private InterstitialAd fbInterstitialAd;

    private MaxInterstitialAd maxInterstitialAd;

    private AlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_custome_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.back_black_icon);
        getSupportActionBar().setTitle("Contact List");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        prefs = new Prefs(getApplicationContext());
        this.contactListView = findViewById(R.id.listView);
        this.emptyView = findViewById(R.id.txt_notfound);
        loadBannerAd();

        contacts = loadContacts("caller");
        // Null means nothing was ever saved under "caller"; null or an empty list both show the
        // empty-state text instead of the list.
        if (contacts == null || contacts.size() <= 0) {
            this.contactListView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
            loadBannerAd();
        } else {
            contactListView.setAdapter(new ContactAdapter(this, contacts));
            this.contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Clears both flags before copying the contact's fields, so the next screen
                    // reads this single contact's data from Prefs.
                    prefs.setGroupTypeSelected(false);
                    prefs.setTypeFlag(false);
                    prefs.setImageName(contacts.get(position).getImagePath());
                    prefs.setVideo(contacts.get(position).getVideoPath());
                    prefs.setName(contacts.get(position).getName());
                    prefs.setNumber(contacts.get(position).getNumber());
                    selectedIndex = position;
                    // Each tap creates a new dialog and a new interstitial request.
                    loadInterstitialAd();
                }
            });
        }
    }

    private void loadBannerAd() {
        adFrame = findViewById(R.id.adFrame);

        // Placement id from prefs, defaulting to the FB_BANNERID string resource.
        AdView adView = new AdView(this, prefs.getStringValue(Prefs.firstBannerKey, getString(R.string.FB_BANNERID)), AdSize.BANNER_HEIGHT_50);
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                if (prefs.getStringValue(Prefs.firstAppKey, "yes").equals("yes")) {
                    // The AppLovin banner replaces adFrame only when firstAppKey is "yes" (its
                    // default when unset); otherwise the failed banner frame simply stays.
                    MaxAdView maxAdView = findViewById(R.id.maxadview);
                    adFrame.setVisibility(View.GONE);
                    maxAdView.setVisibility(View.VISIBLE);
                    maxAdView.startAutoRefresh();
                    maxAdView.loadAd();

                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        // The banner view is attached before loadAd so it can display as soon as the ad arrives.
        adFrame.addView(adView);
        // Request an ad
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
    }

    public void loadInterstitialAd() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Loading Ad...");
        builder.setCancelable(false);
        // setCancelable(false) means the dialog closes only through the ad callbacks that call
        // dismiss.
        loadingDialog = builder.create();
        loadingDialog.show();
        fbInterstitialAd = new InterstitialAd(this, prefs.getStringValue(Prefs.firstInterstitialKey, getString(R.string.FB_INTERSTITIALID)));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                startActivity(new Intent(CustomeListBActivity.this, VideoCallActivity.class));

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                if (prefs.getStringValue(Prefs.firstAppKey, "yes").equals("yes")) {
                    maxInterstitialAd = new MaxInterstitialAd(getString(R.string.applovin_interstitialid), CustomeListBActivity.this);

                    maxInterstitialAd.setListener(new MaxAdListener() {
                        @Override
                        public void onAdLoaded(MaxAd ad) {
                            // Dismisses the loading dialog before showing the ad; if the ad is not
                            // ready, the call screen opens directly.
                            loadingDialog.dismiss();
                            if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
                                maxInterstitialAd.showAd();
                            } else {
                                startActivity(new Intent(CustomeListBActivity.this, VideoCallActivity.class));
                            }
                        }

                        @Override
                        public void onAdDisplayed(MaxAd ad) {
                        }

                        @Override
                        public void onAdHidden(MaxAd ad) {
                            startActivity(new Intent(CustomeListBActivity.this, VideoCallActivity.class));
                        }

                        @Override
                        public void onAdClicked(MaxAd ad) {

                        }

                        @Override
                        public void onAdLoadFailed(String adUnitId, MaxError error) {
                            // A failed AppLovin load still closes the dialog and opens the call
                            // screen.
                            loadingDialog.dismiss();
                            startActivity(new Intent(CustomeListBActivity.this, VideoCallActivity.class));
                        }

                        @Override
                        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                            // An ad that can't be shown still leads to the call screen.
                            startActivity(new Intent(CustomeListBActivity.this, VideoCallActivity.class));
                        }
                    });
                    // Load the first ad
                    maxInterstitialAd.loadAd();
                } else {
                    // With the fallback turned off, a Facebook error closes the dialog and opens
                    // the call screen directly.
                    loadingDialog.dismiss();
                    startActivity(new Intent(CustomeListBActivity.this, VideoCallActivity.class));
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                loadingDialog.dismiss();

                // The ad is shown as soon as it loads, unlike the create screen, which preloads
                // and shows it later.
                fbInterstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        fbInterstitialAd.loadAd(
                fbInterstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());

    }

    /**
     * Same Gson decoding as the create screen; returns null when "caller" has never been saved.
     */
    public ArrayList loadContacts(String key) {
        return new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(this).getString(key, null), new TypeToken<ArrayList<Contact>>() {
        }.getType());
    }
}
