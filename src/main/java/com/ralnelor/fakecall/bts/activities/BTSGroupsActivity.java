/*
 * Shows a two-column grid of group tiles. A tap records the choice in Prefs and then opens the
 * video call screen behind an interstitial ad. onCreate sets up the toolbar, a banner and the
 * grid. Each tile's click stores the selection and calls loadInterstitialAd, which shows a
 * blocking dialog while a Facebook interstitial loads. If that load fails and the stored
 * firstAppKey flag is "yes", an AppLovin interstitial is tried instead. Both the success and the
 * failure paths end by starting VideoCallActivity.
 */
package com.ralnelor.fakecall.bts.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ralnelor.fakecall.bts.R;
import com.ralnelor.fakecall.bts.util.AppAssets;
import com.ralnelor.fakecall.bts.util.Prefs;

public class BTSGroupsActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * A new interstitial is created on each tile tap, and onAdLoaded reads it back through this
     * field to show it.
     */
    private com.facebook.ads.InterstitialAd interstitialAd;
    private Prefs prefs;
    private FrameLayout adFrame;
    /**
     * This non-cancelable dialog is shown while an interstitial loads, and each load result
     * dismisses it before moving on.
     */
    private AlertDialog loadingDialog;


    /**
     * Assigned only inside the Facebook onError branch, so it stays null until a Facebook load has
     * failed with the fallback enabled.
     */
    private MaxInterstitialAd maxInterstitialAd;

    /**
     * Loads a 50dp-high Facebook banner into adFrame. The unit id is read from Prefs under
     * firstBannerKey, with the bundled FB_BANNERID as default. It dereferences prefs at once, so
     * it must run after prefs is assigned.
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
                    // The Facebook frame is hidden so the AppLovin view takes the banner slot.
                    // When firstAppKey holds anything but "yes", nothing replaces the failed
                    // banner.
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

        // The view is attached before the load starts, and the listener passed in the config
        // receives the result.
        adFrame.addView(adView);
        com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig().withAdListener(adListener).build();
        adView.loadAd(loadAdConfig);
    }

    /**
     * Called from a tile click after the selection is stored. It shows the loading dialog, then
     * requests a Facebook interstitial whose unit id comes from Prefs firstInterstitialKey,
     * defaulting to FB_INTERSTITIALID. The call screen opens once the shown ad is dismissed, or
     * straight away when the ad sources fail.
     */
    public void loadInterstitialAd() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Loading Ad...");
        builder.setCancelable(false);
        loadingDialog = builder.create();
        // Being non-cancelable, the dialog can't be closed with back while the ad loads. Each tap
        // builds a fresh dialog and a fresh ad.
        loadingDialog.show();

        interstitialAd = new InterstitialAd(this,
                prefs.getStringValue(Prefs.firstInterstitialKey
                        , this.getString(R.string.FB_INTERSTITIALID)));
        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Navigation waits until the shown ad is closed, so the call screen comes after
                // the interstitial.
                startActivity(new Intent(BTSGroupsActivity.this, VideoCallActivity.class));
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Fall back to the AppLovin interstitial when enabled, otherwise go straight on
                if (prefs.getStringValue(Prefs.firstAppKey, "yes").equals("yes")){

                    // The AppLovin unit id comes only from the bundled string, unlike the Facebook
                    // ids, which Prefs can override.
                    maxInterstitialAd = new MaxInterstitialAd(BTSGroupsActivity.this.getString(R.string.applovin_interstitialid), BTSGroupsActivity.this);
                    maxInterstitialAd.setListener(new MaxAdListener() {
                        @Override
                        public void onAdLoaded(MaxAd ad) {

                            // The dialog is dismissed first. isReady guards the show, and when it
                            // is false the user goes straight to the call screen instead.
                            loadingDialog.dismiss();
                            if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
                                maxInterstitialAd.showAd();
                            } else {
                                startActivity(new Intent(BTSGroupsActivity.this, VideoCallActivity.class));
                            }
                        }

                        @Override
                        public void onAdDisplayed(MaxAd ad) {

                        }

                        @Override
                        public void onAdHidden(MaxAd ad) {

                            startActivity(new Intent(BTSGroupsActivity.this, VideoCallActivity.class));


                        }

                        @Override
                        public void onAdClicked(MaxAd ad) {

                        }

                        @Override
                        public void onAdLoadFailed(String adUnitId, MaxError error) {

                            // A failed fallback load still continues to the call screen, so the
                            // tap does not stall on the loading dialog.
                            loadingDialog.dismiss();
                            startActivity(new Intent(BTSGroupsActivity.this, VideoCallActivity.class));

                        }

                        @Override
                        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                            // An ad that can't be shown still leads to the call screen.
                            startActivity(new Intent(BTSGroupsActivity.this, VideoCallActivity.class));
                        }
                    });

                    maxInterstitialAd.loadAd();



                }else{
                    // With the fallback turned off, a Facebook failure leads directly to the call
                    // screen.
                    loadingDialog.dismiss();
                    startActivity(new Intent(BTSGroupsActivity.this, VideoCallActivity.class));
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The dialog is dismissed before show so it does not sit over the ad.
                loadingDialog.dismiss();
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        // The load starts only after the listener is attached through the config.
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig().withAdListener(adListener).build();
        interstitialAd.loadAd(loadAdConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bts_groups);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.back_black_icon);
        getSupportActionBar().setTitle("BTS Group");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Prefs is built before loadBannerAd and the adapter, since both read it.
        prefs = new Prefs(getApplicationContext());
        recyclerView = findViewById(R.id.recyclerView);
        TextView notFoundText = findViewById(R.id.txt_notfound);

        loadBannerAd();
        recyclerView = findViewById(R.id.recyclerView);

        // Grid entries come from AppAssets.memberNames, and their images come from
        // AppAssets.memberImages at the same position. The image array must therefore be at least
        // as long as the names.
        BTSGroupsActivity.GroupAdapter adapter = new BTSGroupsActivity.GroupAdapter(this, AppAssets.memberNames, prefs);
        // Two tiles per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Binds each name to a tile and turns a tap into a stored selection plus an ad-gated move to
     * the call screen. As an inner class it calls the activity's loadInterstitialAd directly.
     */
    public class GroupAdapter extends RecyclerView.Adapter<BTSGroupsActivity.GroupAdapter.GroupViewHolder> {
        String[] groupNames;
        Prefs prefs;
        Context context;


        public GroupAdapter(Context context, String[] groupNames, Prefs prefs) {
            this.groupNames = groupNames;
            this.context = context;
            this.prefs = prefs;
            // A null Prefs argument is replaced with a new instance built from the context.
            if (prefs == null) {
                this.prefs = new Prefs(context);
            }
        }

        @Override
        public int getItemCount() {
            // A null names array gives an empty grid instead of failing.
            if (groupNames == null) {
                return 0;
            }
            return groupNames.length;
        }

        @Override
        public void onBindViewHolder(BTSGroupsActivity.GroupAdapter.GroupViewHolder holder, int position) {

            if (prefs == null) {
                prefs = new Prefs(context);
            }
            prefs.getStringValue(Prefs.appTag, "notfound");
            // The image and the title are looked up by the same position index.
            holder.groupImage.setImageResource(AppAssets.memberImages[position]);
            holder.titleText.setText(groupNames[position]);

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (prefs == null) {
                        prefs = new Prefs(context);
                    }
                    // Records that a group was picked and which index, so tapping the third tile
                    // stores 2. These values are written before the ad starts, so they are saved
                    // whatever the ad outcome.
                    prefs.setGroupTypeSelected(true);
                    prefs.setGroupNumber(position);
                    loadInterstitialAd();
                }
            });
        }

        @Override
        public BTSGroupsActivity.GroupAdapter.GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_group_list, parent, false);
            return new BTSGroupsActivity.GroupAdapter.GroupViewHolder(listItem);
        }

        /**
         * Holds the tile's image, its title and the clickable container that receives the tap
         * listener.
         */
        class GroupViewHolder extends RecyclerView.ViewHolder {
            ImageView groupImage;
            TextView titleText;
            RelativeLayout itemLayout;

            GroupViewHolder(View itemView) {
                super(itemView);
                ImageView setimg = itemView.findViewById(R.id.setimg);
                groupImage = itemView.findViewById(R.id.circleImageview);
                titleText = itemView.findViewById(R.id.txttitle);
                itemLayout = itemView.findViewById(R.id.mainlinear);
            }
        }
    }
}
