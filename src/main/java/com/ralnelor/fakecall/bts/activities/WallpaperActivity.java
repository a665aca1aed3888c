/*
 * Shows wallpapers as a three-column grid, taking the list from the launching intent's "wallpaper"
 * extra or, when that is missing or empty, fetching it with Retrofit from a base URL stored in
 * Prefs under appTag. The same base URL, followed by "wallpaper/" and each item's path, gives the
 * thumbnail address. Tapping a tile stores its index in selectedPosition, shows a blocking
 * "Loading Ad..." dialog and requests a Facebook interstitial, falling back to an AppLovin one
 * when the firstAppKey pref is "yes". Every ad outcome ends in launchViewWallpaper, which opens
 * ViewWallpaperActivity with the whole list and the tapped index. A Facebook banner is loaded
 * alongside, swapped for an AppLovin banner on error under the same pref.
 */
package com.ralnelor.fakecall.bts.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ralnelor.fakecall.bts.R;
import com.ralnelor.fakecall.bts.extratools.ApiRestHelper;
import com.ralnelor.fakecall.bts.extratools.CategoryResponse;
import com.ralnelor.fakecall.bts.extratools.RetrofitClient;
import com.ralnelor.fakecall.bts.extratools.WallpaperItem;
import com.ralnelor.fakecall.bts.util.Prefs;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WallpaperActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    TextView notFoundText;
    ProgressBar progressBar;
    Prefs prefsHelper;
    private ArrayList<WallpaperItem> wallpapers;
    private InterstitialAd fbInterstitial;
    private MaxInterstitialAd appLovinInterstitial;
    private AlertDialog loadingDialog;
    private FrameLayout adContainer;

    /**
     * Index of the tapped tile. The adapter writes it before the ad flow starts, and
     * launchViewWallpaper reads it only after an ad callback fires, so it must be set first; it
     * stays 0 until a tile is tapped.
     */
    int selectedPosition = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);

        // The caller may hand over the list directly; if it does not, the field stays null until
        // the network reply arrives.
        wallpapers = getIntent().getParcelableArrayListExtra("wallpaper");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.back_black_icon);
        getSupportActionBar().setTitle("Wallpaper");
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        recyclerView = findViewById(R.id.recyclerView);
        notFoundText = findViewById(R.id.txt_notfound);
        progressBar = findViewById(R.id.progressBar);
        prefsHelper = new Prefs(this);

        // A passed list such as [a, b] is shown at once with no request; a null or empty extra
        // goes to the network fetch instead.
        if (wallpapers != null && wallpapers.size() > 0) {
            showWallpapers();
        } else {
            loadWallpapers();
        }
        loadBannerAd();
    }

    private void loadBannerAd() {
        adContainer = findViewById(R.id.adFrame);
        // The placement id is read from Prefs under firstBannerKey, and the string resource is
        // used only when no value is stored.
        AdView adView = new AdView(this, prefsHelper.getStringValue(Prefs.firstBannerKey, getString(R.string.FB_BANNERID)), AdSize.BANNER_HEIGHT_50);

        // Create a listener to receive banner ad callbacks.

        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Banner ad failed to load, fall back to the AppLovin banner
                if (prefsHelper.getStringValue(Prefs.firstAppKey, "yes").equals("yes")) {
                    MaxAdView appLovinAdView;
                    appLovinAdView = findViewById(R.id.maxadview);
                    // The Facebook frame is hidden so only the AppLovin banner takes the slot.
                    adContainer.setVisibility(View.GONE);
                    appLovinAdView.setVisibility(View.VISIBLE);
                    appLovinAdView.startAutoRefresh();
                    appLovinAdView.loadAd();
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

        // The listener is attached through this request's load config, so it receives callbacks
        // only for this load.
        adContainer.addView(adView);
        // Request an ad
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
    }

    public void loadWallpapers() {
        try {
            if (prefsHelper == null) {
                prefsHelper = new Prefs(this);
            }
            // If no base URL is stored, the string "notfound" is passed on; any exception thrown
            // while building or starting the request lands in the catch below and shows the
            // not-found text.
            String baseUrl = prefsHelper.getStringValue(Prefs.appTag, "notfound");
            // While a VPN is reported active no request is made and the screen goes straight to
            // the not-found state.
            if (!RetrofitClient.isVpnActive()) {
                Retrofit retrofit = RetrofitClient.createRetrofit(baseUrl);
                ApiRestHelper apiInterface = retrofit.create(ApiRestHelper.class);
                Call<CategoryResponse> wallpaperCall = apiInterface.getwallpaper();

                // The request runs asynchronously; onCreate has already returned and the progress
                // bar stays visible until one of these callbacks runs.
                wallpaperCall.enqueue(new Callback<CategoryResponse>() {
                    @Override
                    public void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {
                        // Retrofit gives a null body for unsuccessful HTTP responses, which is
                        // treated the same as an empty list: grid and spinner hidden, not-found
                        // text shown.
                        if (response.body() != null) {
                            // The reply replaces the field, so launchViewWallpaper later forwards
                            // this fetched list.
                            wallpapers = response.body().getCategories();
                            if (wallpapers.size() > 0) {
                                showWallpapers();
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                notFoundText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            notFoundText.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<CategoryResponse> call, Throwable t) {
                        // Network or parsing failures end here, with the same not-found state as
                        // an empty reply.
                        Log.e("TAG", "wallpaper request fail = " + t.getMessage());

                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        notFoundText.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                Toast.makeText(this, "Sorry for the inconvenience. VPN is Not Allowed here !!", Toast.LENGTH_SHORT).show();
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                notFoundText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            notFoundText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the wallpapers field at call time and builds a new adapter and grid manager on each
     * call, so calling it again after the field changes redraws the full list.
     */
    public void showWallpapers() {
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        notFoundText.setVisibility(View.GONE);

        WallpaperAdapter adapter = new WallpaperAdapter(this, wallpapers);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
    }


    /**
     * The dialog cannot be cancelled by the user, so only the ad callbacks below close it. Each
     * tap creates a new Facebook ad object and replaces fbInterstitial. Outcomes: Facebook loads
     * and shows, and dismissal opens the viewer; Facebook errors and the pref is not "yes", so the
     * viewer opens at once; otherwise AppLovin loads and shows, or on any AppLovin failure the
     * viewer opens.
     */
    public void showInterstitialAd() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Loading Ad...");
        alert.setCancelable(false);

        loadingDialog = alert.create();
        loadingDialog.show();

        fbInterstitial = new InterstitialAd(this, prefsHelper.getStringValue(Prefs.firstInterstitialKey, getString(R.string.FB_INTERSTITIALID)));
        InterstitialAdListener fbListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                launchViewWallpaper();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (prefsHelper.getStringValue(Prefs.firstAppKey, "yes").equals("yes")) {
                    // The AppLovin unit id comes only from the string resource, unlike the
                    // Facebook id, which can be overridden in Prefs.
                    appLovinInterstitial = new MaxInterstitialAd(getString(R.string.applovin_interstitialid), WallpaperActivity.this);
                    appLovinInterstitial.setListener(new MaxAdListener() {
                        @Override
                        public void onAdLoaded(MaxAd ad) {
                            // The dialog is closed before the ad is shown, so it does not sit over
                            // or behind the ad.
                            loadingDialog.dismiss();
                            if (appLovinInterstitial != null && appLovinInterstitial.isReady()) {
                                appLovinInterstitial.showAd();
                            } else {
                                launchViewWallpaper();
                            }
                        }

                        @Override
                        public void onAdDisplayed(MaxAd ad) {

                        }
                        @Override
                        public void onAdHidden(MaxAd ad) {
                            launchViewWallpaper();
                        }

                        @Override
                        public void onAdClicked(MaxAd ad) {

                        }

                        @Override
                        public void onAdLoadFailed(String adUnitId, MaxError error) {
                            loadingDialog.dismiss();
                            launchViewWallpaper();
                        }

                        @Override
                        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                            // An ad that can't be shown still opens the viewer.
                            launchViewWallpaper();
                        }
                    });
                    appLovinInterstitial.loadAd();
                } else {
                    loadingDialog.dismiss();
                    launchViewWallpaper();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // An ad loaded from Facebook is shown at once; the viewer opens later from
                // onInterstitialDismissed.
                loadingDialog.dismiss();
                fbInterstitial.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

        };

        fbInterstitial.loadAd(fbInterstitial.buildLoadAdConfig().withAdListener(fbListener).build());
    }

    /**
     * Does nothing when no list is held; otherwise passes the full list plus selectedPosition as
     * "position", so the viewer receives every wallpaper and can start at the tapped one.
     */
    private void launchViewWallpaper() {
        if (wallpapers != null) {
            Intent i = new Intent(WallpaperActivity.this, ViewWallpaperActivity.class);
            i.putParcelableArrayListExtra("wallpaper", wallpapers);
            i.putExtra("position", selectedPosition);
            startActivity(i);
        }
    }

    /**
     * Inner class, not static, so a click can write the activity's selectedPosition and call its
     * showInterstitialAd. Its own prefsHelper shadows the activity's and is created on the first
     * bind.
     */
    public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> {
        ArrayList<WallpaperItem> wallpapers;
        Context context;
        private Prefs prefsHelper;

        public WallpaperAdapter(Context context, ArrayList<WallpaperItem> wallpapers) {
            this.wallpapers = wallpapers;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // A null list yields an empty grid instead of a crash.
            return (null == wallpapers ? 0 : wallpapers.size());
        }

        @Override
        public void onBindViewHolder(@NonNull WallpaperAdapter.WallpaperViewHolder holder, final int position) {
            RequestOptions requestOptions = new RequestOptions();
            // The app icon serves both as placeholder while loading and as the image when loading
            // fails.
            requestOptions = requestOptions.centerCrop().placeholder(R.drawable.icon).error(R.drawable.icon);

            if (prefsHelper == null) {
                prefsHelper = new Prefs(context);
            }
            // No separator is added between the stored base and "wallpaper/", so the base must end
            // with a slash; base B and path "p1.jpg" give B + "wallpaper/p1.jpg".
            String completeurl = prefsHelper.getStringValue(Prefs.appTag, "notfound") + "wallpaper/" + wallpapers.get(position).getPath();
            Glide.with(context).load(completeurl).apply(requestOptions).into(holder.thumbnail);

            // The lambda captures the position passed to this bind, and the click records it
            // before starting the ad flow that later reads it.
            holder.card.setOnClickListener(view -> {
                selectedPosition = position;
                showInterstitialAd();
            });
        }

        @NonNull
        @Override
        public WallpaperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without attaching to the parent, since RecyclerView adds the item view
            // itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpaper_layout, parent, false);
            return new WallpaperViewHolder(view);
        }


        class WallpaperViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            CardView card;

            WallpaperViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id.setimg);
                card = view.findViewById(R.id.clickcard);
            }
        }
    }
}
