/*
 * Home screen that ties together navigation, ads and a wallpaper preview. onCreate sets up the
 * drawer and toolbar, asks for permissions, and schedules a repeating notification alarm once they
 * are granted. When a network is up, it loads a Facebook native ad and interstitial before
 * building the member list and fetching wallpapers through Retrofit. Each tap records its
 * destination in selectedScreen or adNextScreen and goes through an interstitial gate. A loaded
 * Facebook ad wins, then a ready AppLovin ad, otherwise the screen opens at once. The dismiss
 * callbacks read adNextScreen to open the destination and reload an ad. The inner adapters share
 * prefs, wallpapers, wallpaperPosition and the ad fields with the activity.
 */
package com.ralnelor.fakecall.bts.activities;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.material.navigation.NavigationView;
import com.ralnelor.fakecall.bts.R;
import com.ralnelor.fakecall.bts.extratools.ApiRestHelper;
import com.ralnelor.fakecall.bts.extratools.CategoryResponse;
import com.ralnelor.fakecall.bts.extratools.RetrofitClient;
import com.ralnelor.fakecall.bts.extratools.WallpaperItem;
import com.ralnelor.fakecall.bts.util.AppAssets;
import com.ralnelor.fakecall.bts.util.NotificationReceiver;
import com.ralnelor.fakecall.bts.util.PermissionHelper;
import com.ralnelor.fakecall.bts.util.Prefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity that acts as its own click and drawer-item listener, so the card views and the
 * navigation view send their events straight into onClick and onNavigationItemSelected.
 */
@SuppressLint("NonConstantResourceId")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener{

    //Views
    private Toolbar toolbar;
    NavigationView navigationView;
    DrawerLayout drawerLayout;
    ProgressBar progressBar;
    ScrollView scrollView;
    NativeAdLayout nativeAdContainer;
    CardView wallpaperCard;
    RelativeLayout imgContainer,adLinearLayout;
    RecyclerView groupList,wallpaperList;
    /**
     * Destination chosen by the last tap, read by openSelectedScreen: 1 video call, 2 contact
     * list, 3 create contact, 4 voice call, 5 call theme, any other value the wallpaper list.
     */
    private int selectedScreen=1;
    /**
     * Tells the interstitial dismiss callbacks where to go: 1 runs openSelectedScreen, 2 opens the
     * video call from the member list, 3 opens the wallpaper viewer at wallpaperPosition. It is
     * set just before an ad may be shown.
     */
    public int adNextScreen=1;

    //variables
    private Prefs prefs;
    /**
     * Replaced by a new instance on each loadInterstitialAd call, so the gate checks whichever ad
     * was created last.
     */
    private InterstitialAd facebookInterstitial;
    /**
     * Created only after the Facebook interstitial reports an error and firstAppKey is "yes";
     * until then it stays null and the gate skips it.
     */
    private MaxInterstitialAd appLovinInterstitial;
    /**
     * Filled by the wallpaper response and passed as a parcelable extra to the wallpaper screens;
     * null until a response with a body arrives.
     */
    private ArrayList<WallpaperItem> wallpapers;
    /**
     * Index of the tapped wallpaper preview, kept on the activity so an ad callback can open the
     * viewer at that item after the ad closes.
     */
    int wallpaperPosition=0;
    /**
     * Set to true on the first Facebook interstitial error and not reset anywhere here. From then
     * on, every tap that finds no ad ready starts another load.
     */
    public boolean interstitialFailed = false;

    /**
     * Maps selectedScreen to an activity and starts it. It is called directly by the gate when no
     * ad is ready, or from an ad's dismiss or hide callback when adNextScreen is 1.
     */
    private void openSelectedScreen(){

        Intent intent;
        if (selectedScreen == 1)
            intent = new Intent(MainActivity.this, VideoCallActivity.class);
        else if (selectedScreen == 2) {
            intent = new Intent(MainActivity.this, CustomeListBActivity.class);
        } else if (selectedScreen == 3) {
            intent = new Intent(MainActivity.this, CreateContactBActivity.class);
        } else if (selectedScreen==5){
            intent = new Intent(MainActivity.this, CallThemeActivity.class);
        }else if (selectedScreen==4) {
            intent = new Intent(MainActivity.this, VoiceCallActivity.class);
        }else
            intent = new Intent(MainActivity.this, WallpaperActivity.class).putParcelableArrayListExtra("wallpaper",wallpapers);
        startActivity(intent);

    }

    // This method populates the layout
    private void populateNativeAd(NativeAd nativeAd) {
        // Drops any earlier view registration for this ad before it is bound to a newly inflated
        // layout.
        nativeAd.unregisterView();
        // Add the Ad view into the ad container.
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        // Inflate the Ad view.
        View adView = inflater.inflate(R.layout.layout_native, adLinearLayout, false);
        nativeAdContainer.addView(adView);
        // Create native UI using the ad metadata.
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        // The ad-choices control is built for this ad and placed first in its container after the
        // container is cleared, so repeated binds do not stack copies.
        AdOptionsView adOptionsView = new AdOptionsView(MainActivity.this, nativeAd, nativeAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Set the Text.
        MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        nativeAdMedia.setVisibility(View.VISIBLE);

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button are passed as clickable, so taps elsewhere
        // on the ad view do not count as ad clicks; media and icon views are handed over for the
        // SDK to fill.
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
        // Clearing the container before adding the view leaves exactly one copy of the ad view
        // inside it.
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);
    }

    /**
     * Builds the horizontal member list, starts the asynchronous wallpaper fetch, and reveals the
     * content after a fixed delay.
     */
    private void setupViews(){

        wallpaperCard = findViewById(R.id.card_wallpaper);
        scrollView = findViewById(R.id.scrollView);
        progressBar = findViewById(R.id.progressBar);
        groupList = findViewById(R.id.listView);
        // The adapter receives the activity's prefs, so member taps write to the same preferences
        // that the video call screen reads.
        GroupAdapter adapter = new GroupAdapter(MainActivity.this,AppAssets.memberNames,prefs);
        groupList.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL,false));
        groupList.setAdapter(adapter);

        loadWallpapers();

        // The one-second delay does not wait for the wallpaper request; the scroll view is shown
        // after 1000 ms whether the request has finished or not.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }
        },1000);
    }

    //Setting time for daily push notification
    public void scheduleNotification(){

        NotificationReceiver notificationReceiver = new NotificationReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);

        // Notification channels exist from API 26 (O); on older versions notifications are posted
        // without a channel, so this step is skipped.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){

            String name = "Normal";
            String description = "Normal";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Channel id under which the channel is registered; creating a channel that already
            // exists with the same id is allowed, so calling this method again is harmless.
            String id = "BTSgroup";
            NotificationChannel channel = new NotificationChannel(id,name,importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(MainActivity.this,NotificationReceiver.class);
        // Request code 0 with the same receiver intent yields the same PendingIntent each time, so
        // a repeat call replaces the earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this,0,intent,0);
        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);

        //Setting time to 9pm
        Calendar calendar = Calendar.getInstance();
        // Hour, minute and second are forced to 21:00:00 today; milliseconds keep whatever value
        // the current time had.
        calendar.set(Calendar.HOUR_OF_DAY, 21);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);

        long alarmStartTime = calendar.getTimeInMillis();

        long now = Calendar.getInstance().getTimeInMillis();
        // Example: at 22:30 the 21:00 target is already past, so it moves to 21:00 tomorrow; at
        // 08:00 it stays at 21:00 today.
        if(now > alarmStartTime){
            calendar.add(Calendar.DATE, 1);
            alarmStartTime = calendar.getTimeInMillis();
        }
        // RTC does not wake a sleeping device; the alarm is delivered when the device next wakes.
        // After the first trigger it repeats every AlarmManager.INTERVAL_HALF_DAY.
        alarmManager.setRepeating(AlarmManager.RTC, alarmStartTime, AlarmManager.INTERVAL_HALF_DAY, pendingIntent);
    }

    //Show dialog when user press back button to exit app
    public void showExitDialog(){
        // Built and shown each time back is pressed with the drawer closed; neither button keeps a
        // reference to the dialog after it closes.
        AlertDialog exitDialog = new AlertDialog.Builder(MainActivity.this).create();
        exitDialog.setTitle("Exit App?");

        exitDialog.setMessage("Are you sure you want to close app?");
        exitDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Yes, Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Since JELLY_BEAN Android 4.1 we can finish the activity affinity, which means
                // all of the activities within the app will be finished
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // finishAffinity closes this activity and every activity below it in the task
                    // that shares its affinity, so the app leaves the back stack entirely.
                    finishAffinity();
                } else {
                    // When low API, we finish the current activity
                    finish();
                }
            }
        });
        exitDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        exitDialog.show();

    }

    /**
     * Fetches the wallpaper list and decides whether the wallpaper card is visible. Every failure
     * path, whether VPN, exception, failed call or empty body, ends with the card GONE.
     */
    public void loadWallpapers(){

        try {
            // prefs may still be null if this runs before onCreate has assigned it, and it is
            // needed to read the base URL.
            if (prefs==null)
                prefs = new Prefs(MainActivity.this);

            // With a VPN active no request is made; a toast is shown and the card hidden.
            if (!RetrofitClient.isVpnActive()){

                // When appTag holds no base URL, the client gets the literal "notfound". Building
                // the client may then throw, and that is handled by the catch below.
                ApiRestHelper apiRestHelper = RetrofitClient.createRetrofit(prefs.getStringValue(Prefs.appTag,"notfound"))
                        .create(ApiRestHelper.class);
                Call<CategoryResponse> call = apiRestHelper.getwallpaper();
                // enqueue runs the request off the main thread; Retrofit on Android delivers
                // onResponse and onFailure on the main thread, so the views can be touched
                // directly in them.
                call.enqueue(new Callback<CategoryResponse>() {
                    @Override
                    public void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {

                        // A null body covers non-success HTTP responses and empty replies; both
                        // hide the card.
                        if (response.body() != null) {
                            wallpapers = response.body().getCategories();

                            // An empty list hides the card rather than showing an empty row.
                            if (wallpapers.size() > 0) {
                            wallpaperCard.setVisibility(View.VISIBLE);
                            wallpaperList = findViewById(R.id.wallpaper_listView);
                            // The adapter gets this list instance; its getItemCount caps the
                            // preview at six items, while the full list goes to the wallpaper
                            // screens.
                            WallpaperAdapter wallpaperAdapter = new WallpaperAdapter(MainActivity.this, wallpapers);
                            wallpaperList.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
                            wallpaperList.setAdapter(wallpaperAdapter);
                            wallpaperList.setVisibility(View.VISIBLE);

                            }else
                                wallpaperCard.setVisibility(View.GONE);

                        } else {
                            wallpaperCard.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<CategoryResponse> call, Throwable t) {
                        // Network errors and conversion failures arrive here and hide the card.
                        wallpaperCard.setVisibility(View.GONE);
                    }
                });
            }else {
                Toast.makeText(MainActivity.this, "Sorry for the inconvenience. VPN is Not Allowed here !!", Toast.LENGTH_SHORT).show();
                wallpaperCard.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
            wallpaperCard.setVisibility(View.GONE);
        }

    }

    //load native ads
    public void loadNativeAd(){

        // The container is looked up here because the listener callbacks below use it, and this
        // method may run before setupViews.
        nativeAdContainer = findViewById(R.id.native_ad_container);
        // The placement id comes from prefs, with the bundled resource string used when no key is
        // stored.
        NativeAd nativeAd = new NativeAd(MainActivity.this,prefs.getStringValue(Prefs.firstNativeKey,this.getString(R.string.FB_NATIVADID)));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            // Hide the empty Facebook slot. The AppLovin banner takes its place only while
            // firstAppKey is "yes" (the default).
            @Override
            public void onError(Ad ad, AdError adError) {
                nativeAdContainer.setVisibility(View.GONE);

                // With firstAppKey set to anything other than "yes", a failed native ad leaves the
                // ad area empty.
                if (prefs.getStringValue(Prefs.firstAppKey,"yes").equals("yes")){
                    // Fall back to the AppLovin MaxAdView
                    MaxAdView adView = findViewById(R.id.maxmrecadview);
                    // The Facebook layout area is hidden and the MREC banner shown in its place;
                    // auto refresh keeps reloading it after this first load.
                    adLinearLayout.setVisibility(View.GONE);
                    adView.setVisibility(View.VISIBLE);
                    adView.startAutoRefresh();
                    adView.loadAd();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The placeholder image container is hidden only once a native ad has actually
                // loaded.
                imgContainer.setVisibility(View.GONE);
                nativeAdContainer.setVisibility(View.VISIBLE);
                populateNativeAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        // Loading is asynchronous; the result arrives in onAdLoaded or onError above.
        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());
    }

    /**
     * Interstitial gate for the main cards and the theme drawer item. It assumes selectedScreen
     * was set by the caller before this runs.
     */
    public void showAdThenOpen(){

        // Resetting to 1 makes a dismiss or hide callback call openSelectedScreen, whatever a
        // previous member or wallpaper tap had set.
        adNextScreen = 1;

        // Order matters: a loaded Facebook ad is shown before a ready AppLovin ad. When an ad is
        // shown, the destination opens later from its dismiss callback, not here.
        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded())
            facebookInterstitial.show();
        else if (appLovinInterstitial != null && appLovinInterstitial.isReady())
            appLovinInterstitial.showAd();
        else {

            // After a Facebook failure, a retry is started so a later tap may find an ad. The
            // screen opens immediately without waiting for it.
            if (interstitialFailed)
                loadInterstitialAd();

            openSelectedScreen();
        }
    }

    //load interstitial ad
    public void loadInterstitialAd(){

        // Creating a new instance replaces the previous one, so an ad already shown is not reused.
        // The id comes from prefs, falling back to the resource string.
        facebookInterstitial = new InterstitialAd(this, prefs.getStringValue(Prefs.firstInterstitialKey,getString(R.string.FB_INTERSTITIALID)));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Runs after the user closes a Facebook interstitial and opens the destination
                // recorded in adNextScreen. For 3 with no wallpapers loaded, nothing opens.
                if (adNextScreen== 2) {
                    Intent intent = new Intent(MainActivity.this, VideoCallActivity.class);
                    startActivity(intent);
                }else if (adNextScreen== 3) {
                    if (wallpapers!=null)
                        startActivity(new Intent(MainActivity.this, ViewWallpaperActivity.class).putParcelableArrayListExtra("wallpaper",wallpapers).putExtra("position",wallpaperPosition));
                }else if (adNextScreen== 1) {
                    openSelectedScreen();
                }
                // Loads a new interstitial so the next tap can show an ad again.
                loadInterstitialAd();
            }

            // Facebook failed, so an AppLovin interstitial is loaded as the fallback. This happens
            // only while firstAppKey is "yes", which is also the default when unset. A ready
            // Facebook ad still wins in showAdThenOpen.
            @Override
            public void onError(Ad ad, AdError adError) {

                //load applovin
                interstitialFailed=true;

                // The fallback is created anew on each Facebook error, and its listener repeats
                // the same adNextScreen routing as the Facebook dismiss callback.
                if (prefs.getStringValue(Prefs.firstAppKey,"yes").equals("yes")){

                    // Instantiate a AppLovin InterstitialAd object
                    appLovinInterstitial = new MaxInterstitialAd(MainActivity.this.getString(R.string.applovin_interstitialid), MainActivity.this);
                    appLovinInterstitial.setListener(new MaxAdListener() {
                        @Override
                        public void onAdLoaded(final MaxAd ad) {
                        }

                        @Override
                        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                        }

                        @Override
                        public void onAdDisplayed(final MaxAd ad) {}

                        @Override
                        public void onAdHidden(final MaxAd ad) {

                            // Starting a new Facebook load first means the next gate check can
                            // pick Facebook again once it loads, even though this time AppLovin
                            // was shown.
                            loadInterstitialAd();

                            if (adNextScreen== 2) {
                                Intent intent = new Intent(MainActivity.this, VideoCallActivity.class);
                                startActivity(intent);
                            }else if (adNextScreen== 3) {
                                // Without wallpapers, the viewer has nothing to show, so hiding
                                // the ad opens nothing.
                                if (wallpapers==null)
                                    return;
                                startActivity(new Intent(MainActivity.this, ViewWallpaperActivity.class).putParcelableArrayListExtra("wallpaper",wallpapers).putExtra("position",wallpaperPosition));
                            }else if (adNextScreen== 1) {
                                openSelectedScreen();
                            }
                        }

                        @Override
                        public void onAdClicked(final MaxAd ad) { }

                        @Override
                        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) { }
                    });

                    // Load the first ad
                    appLovinInterstitial.loadAd();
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
        // Asynchronous; success is only marked by isAdLoaded turning true, which the gate checks
        // at tap time.
        facebookInterstitial.loadAd(
                facebookInterstitial.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Share, rate, privacy and feedback launch external intents; only the theme item goes
        // through the interstitial gate, with selectedScreen 5.
        switch (item.getItemId()) {

            case R.id.nav_share:
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // The share text is the app's share string resource with the store link
                    // appended; exceptions from starting the chooser target are caught and logged.
                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                            getString(R.string.share) + "https://play.google.com/store/apps/details?id=com.ralnelor.fakecall.bts");
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.nav_rate:
                Intent rateIntent=new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.ralnelor.fakecall.bts"));
                // Started without a try block, unlike share and feedback, so it relies on some app
                // handling an https view intent.
                startActivity(rateIntent);
                break;
            case R.id.nav_privacy:
                Intent privacyIntent=new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://privacy.example/privacy-policy.html"));
                startActivity(privacyIntent);
                break;

            case R.id.nav_feedback:
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                // A mailto: URI with ACTION_SENDTO restricts the chooser to apps that handle
                // email.
                emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this

                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@app.example"}); // recipients
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "BTS Group Video Call Feedback");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "App Version = "+"1.0"+"\n\nNote : ");

                try {
                    // A chooser is used so the user picks the mail app; ActivityNotFoundException
                    // is caught and reported with a toast.
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));
                }
                catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(MainActivity.this, "No email clients installed.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.nav_theme:
                selectedScreen=5;
                showAdThenOpen();
                break;

            default:
                break;
        }
        // The drawer is closed for every item, and returning true marks the item as handled so it
        // is shown as selected.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does it ask to exit the
        // app.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            showExitDialog();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {

        Intent intent;

        // Each call card stores its screen number and, where needed, the caller details in prefs,
        // then uses showAdThenOpen. The wallpaper, group and external-link cards start their
        // activities without the ad gate.
        switch (view.getId()){

            case R.id.card_call:
                // Writes the caller image, video, name and number to prefs before navigating so
                // the voice call screen can read them.
                selectedScreen=4;
                prefs.setImageName("btsgroup");
                prefs.setVideo("video1");
                prefs.setName("BTS");
                prefs.setNumber("+82 10-1234-5678");
                showAdThenOpen();
                break;

            case R.id.card_video_call:

                // Guards against prefs being null before the preference writes below.
                if (prefs==null)
                    prefs = new Prefs(MainActivity.this);

                // Pick a random profile for the call
                prefs.setGroupTypeSelected(false);
                prefs.setTypeFlag(true);

                Random r = new Random();
                // nextInt(7) returns 0 to 6, so the group number is 1 to 7; for example 0 gives 1
                // and 6 gives 7.
                int randomNumber = r.nextInt(7) + 1;
                prefs.setGroupNumber(randomNumber);
                prefs.setImageName("btsgroup");
                prefs.setVideo("video1");
                prefs.setName("BTS");
                prefs.setNumber("+82 10-1234-5678");
                selectedScreen=1;
                showAdThenOpen();

                break;

            case R.id.card_contactlist:
                selectedScreen=2;
                showAdThenOpen();
                break;

            case R.id.card_create:
                selectedScreen=3;
                showAdThenOpen();
                break;

            case R.id.relative_wallpaper:
                // Opens the full wallpaper list without the ad gate; the extra is null if the
                // fetch has not returned yet.
                intent = new Intent(MainActivity.this, WallpaperActivity.class).putParcelableArrayListExtra("wallpaper",wallpapers);
                startActivity(intent);
                break;

            case R.id.relative_btsgroup:
                intent = new Intent(MainActivity.this, BTSGroupsActivity.class);
                startActivity(intent);
                break;

            case R.id.card_bts:
                // An exception from starting the store link, such as no app handling the view
                // intent, is caught and logged.
                try {
                    Intent appStoreIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.storyeditor.storymaker"));
                    startActivityForResult(appStoreIntent,153);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Order matters: prefs is created before the permission callback and the ad loaders that read
     * it. imgContainer and adLinearLayout are found before the ads load because the native ad
     * callbacks use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        navigationView = findViewById(R.id.navigationvieww);
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout = findViewById(R.id.drawer_layout);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.app_name);
        // getColor(int) on Resources takes no theme and resolves the color from the current
        // resources.
        toolbar.setTitleTextColor(getResources().getColor(R.color.textColorPrimary));

        ActionBar actionBar = getSupportActionBar();
        // The up button shows the menu icon; a tap on it arrives as android.R.id.home in
        // onOptionsItemSelected and opens the drawer.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);

        prefs = new Prefs(MainActivity.this);

        PermissionHelper permissionHelper = new PermissionHelper(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                // The notification alarm is scheduled only on grant; a denial skips it with no
                // other action.
                scheduleNotification();
            }

            @Override
            public void onDenied() {}
        }, MainActivity.this);

        permissionHelper.requestAppPermissions();

        imgContainer = findViewById(R.id.img1);
        adLinearLayout = findViewById(R.id.ad_linear);
        LinearLayout linearLayout = findViewById(R.id.ad_linear_main);

        // With no Wi-Fi or cellular connection no ads are requested, facebookInterstitial stays
        // null, and every gate opens its screen directly.
        if (NetworkUtils.isWifiConnected(this) || NetworkUtils.isCellularConnected(this)){
            loadNativeAd();
            loadInterstitialAd();
        }
        // Runs whether or not ads were requested, so the member list and wallpaper fetch do not
        // depend on ad loading.
        setupViews();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Only the home icon is handled here, by opening the drawer; other items go to the
        // superclass.
        if (id == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (prefs==null)
            prefs = new Prefs(MainActivity.this);

        int clickCount = prefs.getIntValue(Prefs.CLICK_COUNT,0);
    }

    /**
     * Adapter for the horizontal member row; it is an inner class so taps can use the activity's
     * interstitial fields and adNextScreen.
     */
    public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupHolder>{

        String[] titles;
        Context context;
        Prefs prefs;

        public GroupAdapter(Context context, String[] titles, Prefs prefs) {
            this.titles = titles;
            this.context = context;
            this.prefs = prefs;
            if (prefs==null)
                prefs = new Prefs(context);
            prefs.init();
        }

        @Override
        public int getItemCount() {
            // A null titles array gives an empty list instead of a NullPointerException.
            return titles==null ? 0:titles.length;
        }

        @Override
        public GroupAdapter.GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GroupAdapter.GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_group, parent, false));
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onBindViewHolder(final GroupAdapter.GroupHolder holder, int position) {

            if (prefs==null)
                prefs = new Prefs(context);

            prefs.getStringValue(Prefs.appTag,"notfound");

            // The position indexes both memberImages and titles. memberImages must be at least as
            // long as memberNames, or binding throws.
            holder.circleImage.setImageResource(AppAssets.memberImages[position]);

            // titles has the same length as the item count, so position is in range here.
            holder.title.setText(titles[position]);

            // Copied into a final local so the click listener can capture the zero-based position
            // at bind time.
            final int profilenumber = position;

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (prefs==null)
                        prefs = new Prefs(context);

                    // true marks a member-list pick; the stored group number is the zero-based
                    // list position, while the random video-call pick stores 1 to 7.
                    prefs.setGroupTypeSelected(true);

                    prefs.setGroupNumber(profilenumber);

                    // Set before the gate so a dismiss callback opens VideoCallActivity. With no
                    // ad ready, the activity opens right here.
                    adNextScreen = 2;
                    if (facebookInterstitial != null && facebookInterstitial.isAdLoaded())
                        facebookInterstitial.show();
                    else if (appLovinInterstitial != null && appLovinInterstitial.isReady())
                        appLovinInterstitial.showAd();
                    else {

                        if (interstitialFailed)
                            loadInterstitialAd();

                        Intent intent;
                        intent = new Intent(context, VideoCallActivity.class);
                        startActivity(intent);
                    }

                }
            });
        }

        /**
         * Holds the views of one member row; container is the click target and circleImage shows
         * the member image.
         */
        class GroupHolder extends RecyclerView.ViewHolder {

            ImageView setImage,circleImage;
            TextView title;
            RelativeLayout container;

            @SuppressLint("NonConstantResourceId")
            GroupHolder(View itemView) {
                super(itemView);
                setImage = itemView.findViewById(R.id.setimg);
                circleImage = itemView.findViewById(R.id.circleImageview);
                title = itemView.findViewById(R.id.txttitle);
                container = itemView.findViewById(R.id.mainlinear);
            }
        }

    }

    /**
     * Adapter for the wallpaper preview row; taps store adNextScreen 3 and the position on the
     * activity, then go through the interstitial gate.
     */
    public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperHolder>{

        Context context;
        ArrayList<WallpaperItem> wallpapers;
        /**
         * Created lazily in onBindViewHolder because the constructor does not receive a Prefs
         * instance.
         */
        Prefs prefs;

        public WallpaperAdapter(Context context, ArrayList<WallpaperItem> wallpaperItems) {
            this.wallpapers = wallpaperItems;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // At most six wallpapers are previewed
            return wallpapers==null ? 0:Math.min(6, wallpapers.size());
        }

        @Override
        public WallpaperAdapter.WallpaperHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WallpaperAdapter.WallpaperHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_wallpaperlist, parent, false));
        }

        @Override
        public void onBindViewHolder(final WallpaperAdapter.WallpaperHolder holder, final int position) {

            // The app icon is shown while an image loads and when it fails, such as with the
            // unusable fallback URL.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.icon)
                    .error(R.drawable.icon);

            if (prefs==null)
                prefs = new Prefs(context);

            // The base URL must end with "/". With a base of ".../api/" and file "a.jpg" this gives
            // ".../api/wallpaper/a.jpg". With the "notfound" fallback it gives
            // "notfoundwallpaper/a.jpg", which cannot load.
            String fileurl = prefs.getStringValue(Prefs.appTag,"notfound") + "wallpaper/" + wallpapers.get(position).getPath();

            // Glide ties the request to the context's lifecycle and cancels it when the view is
            // rebound to another URL.
            Glide.with(context)
                    .load(fileurl)
                    .apply(options)
                    .into(holder.image);

            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Both values are stored on the activity because an ad may be shown first and
                    // the viewer opened later from its dismiss callback. Example: tapping the
                    // third preview sets position 2.
                    adNextScreen = 3;
                    wallpaperPosition = position;

                    if (facebookInterstitial != null && facebookInterstitial.isAdLoaded())
                        facebookInterstitial.show();
                    else if (appLovinInterstitial != null && appLovinInterstitial.isReady())
                        appLovinInterstitial.showAd();
                    else {

                        if (interstitialFailed)
                            loadInterstitialAd();

                        // With no ad ready, the viewer opens straight away at the tapped position.
                        openWallpaperViewer();
                    }

                }
            });

        }

        /**
         * Passes the adapter's own list, which is the full list the activity received, not just
         * the six previews, so the viewer can page through all of it.
         */
        private void openWallpaperViewer(){
            context.startActivity(new Intent(context, ViewWallpaperActivity.class).putParcelableArrayListExtra("wallpaper",wallpapers).putExtra("position",wallpaperPosition));
        }

        /**
         * Holds the views of one preview; card is the click target and image receives the Glide
         * load.
         */
        class WallpaperHolder extends RecyclerView.ViewHolder {

            ImageView image;
            CardView card;

            @SuppressLint("NonConstantResourceId")
            WallpaperHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.setimg);
                card = itemView.findViewById(R.id.clickcard);
            }
        }

    }
}
