/*
 * Collects a name, number, picked image and picked video, appends them as a Contact to a JSON list
 * kept in default shared preferences under "caller", then moves on to the contact list screen.
 * onCreate loads the stored list and wires the clicks. A thumbnail tap sets pickType and asks for
 * storage read permission before launching a picker, and onActivityResult turns the returned uri
 * into a file path and sets the matching selected flag. The add button checks the inputs in order,
 * saves the list and calls openNextScreen, which either shows a ready interstitial (whose close
 * callbacks then navigate) or navigates directly. Ads are requested only when cellular or Wi-Fi is
 * reported, with the AppLovin units as fallback when the Facebook ad fails and firstAppKey is
 * "yes".
 */
package com.ralnelor.fakecall.bts.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.ralnelor.fakecall.bts.R;
import com.ralnelor.fakecall.bts.extratools.Contact;
import com.ralnelor.fakecall.bts.util.Prefs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CreateContactBActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Selects the picker that pickMedia launches: 1 gives the image picker (request 1001), and any
     * other value gives the video picker (request 1002).
     */
    int pickType = 1;
    /**
     * Preference key for the saved list; CustomeListBActivity reads the same literal "caller", so
     * both must change together.
     */
    String contactsKey = "caller";

    /**
     * Null until something has been saved under contactsKey; onClick creates the list on the first
     * save.
     */
    ArrayList<Contact> contacts;

    /**
     * File paths from getPathFromUri, stored into the Contact unchanged; "" after a pick whose
     * path could not be read.
     */
    String imagePath;
    String videoPath;

    /**
     * Set only by onActivityResult after a non-empty path, and checked by the add button before a
     * Contact is built.
     */
    private boolean videoSelected = false;
    private boolean imageSelected = false;

    /**
     * loadingLayout is hidden once the native ad loads; adContainer is hidden when the AppLovin
     * MREC fallback is shown and also serves as the inflate parent for the native layout.
     */
    RelativeLayout loadingLayout, adContainer;
    /**
     * Both interstitials start null; openNextScreen checks the Facebook one first, and
     * maxInterstitialAd is only created after the Facebook interstitial reports an error.
     */
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    private MaxInterstitialAd maxInterstitialAd;
    Prefs prefs;
    private ImageView videoThumb;
    private ImageView imageThumb;
    private TextView addContactButton;
    private TextView numberField;
    private TextView nameField;
    NativeAdLayout nativeAdContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_contact);

        // Loaded before any click can arrive, so onClick appends to the list already stored rather
        // than replacing it.
        contacts = loadContacts(this.contactsKey);
        this.addContactButton = findViewById(R.id.text_add_contact);
        this.numberField = findViewById(R.id.text_no);
        this.nameField = findViewById(R.id.text_name);
        this.videoThumb = findViewById(R.id.image_video_thumb);
        imageThumb = findViewById(R.id.image_add_thumb);


        LinearLayout linearAddvideo=findViewById(R.id.linear_addvideo);
        LinearLayout adLinearMain=findViewById(R.id.ad_linear_main);
        loadingLayout = findViewById(R.id.img1);
        adContainer = findViewById(R.id.ad_linear);



        prefs = new Prefs(this);

        addContactButton.setOnClickListener(this);
        videoThumb.setOnClickListener(this);
        imageThumb.setOnClickListener(this);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setNavigationIcon(R.drawable.back_black_icon);
        getSupportActionBar().setTitle("Add Your Contact");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Without a reported connection neither interstitial is created, so openNextScreen always
        // takes its direct-navigation branch.
        if (NetworkUtils.isCellularConnected(this) || NetworkUtils.isWifiConnected(this)) {
            loadNativeAd();
            loadInterstitialAd();

        }
    }

    /**
     * Returns the "_data" column of the first row for the picked uri, closing the cursor first, or
     * "" when there is no such column, row or value. A null cursor throws AssertionError instead of
     * returning a value.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex("_data");
            String path = "";
            // columnIndex is -1 when the provider has no "_data" column and moveToFirst is false
            // for an empty result; either case, or a null value, leaves path as "".
            if (columnIndex >= 0 && cursor.moveToFirst() && !cursor.isNull(columnIndex)) {
                path = cursor.getString(columnIndex);
            }
            if (cursor != null) {
                cursor.close();
            }
            return path;
        }
        throw new AssertionError();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Checks run in a fixed order and only the first failure is shown; with every field empty
        // the toast says "Please Enter The Name".
        if (id == R.id.text_add_contact) {
            String str = "";
            if (this.nameField.length() == 0) {
                str = "Please Enter The Name";
            } else if (this.numberField.length() == 0) {
                str = "Please Enter The Number";
            } else if (!this.imageSelected) {
                str = "Please Choose Image";
            } else if (!this.videoSelected) {
                str = "Please Choose Video";
            }
            if (!str.isEmpty()) {
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
                return;
            }
            Contact contact = new Contact(this.nameField.getText().toString(), this.numberField.getText().toString(), this.imagePath, this.videoPath);
            // On the first save there is no stored list, so a new one is made and saved as a
            // one-element JSON array.
            if (this.contacts == null) {
                this.contacts = new ArrayList<>();
                this.contacts.add(contact);
                saveContacts(this.contacts, this.contactsKey);
                openNextScreen();
                return;
            }
            this.contacts.add(contact);
            saveContacts(this.contacts, this.contactsKey);
            openNextScreen();
            return;
        } else if (id != R.id.image_add_thumb) {
            if (id != R.id.image_video_thumb) {
                return;
            }
            this.pickType = 2;
        } else {
            this.pickType = 1;
        }
        pickMedia();
    }

    private void openNextScreen() {
        // When an interstitial is shown, navigation is left to its close callbacks
        // (onInterstitialDismissed, or onAdHidden/onAdDisplayFailed for AppLovin), which also
        // finish this screen.
        if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
            fbInterstitialAd.show();
        } else if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
            maxInterstitialAd.showAd();
        } else {
            startActivity(new Intent(CreateContactBActivity.this, CustomeListBActivity.class));
            finish();
        }
    }

    /**
     * Pick Media
     */
    public void pickMedia() {
        // Dexter asks for READ_EXTERNAL_STORAGE; onSameThread delivers the listener callbacks on
        // the thread that called check().
        Dexter.withContext(this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                // Continues the request straight away, with no rationale shown to the user.
                permissionToken.continuePermissionRequest();
            }

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                // When the permission is denied or permanently denied nothing happens: no picker
                // opens and no message is shown.
                if (!multiplePermissionsReport.isAnyPermissionPermanentlyDenied() && multiplePermissionsReport.areAllPermissionsGranted()) {
                    if (CreateContactBActivity.this.pickType == 1) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_PICK);
                        // Request code 1001 marks an image pick; onActivityResult treats any other
                        // successful request code as a video.
                        CreateContactBActivity.this.startActivityForResult(Intent.createChooser(intent, "Select Image"), 1001);
                        return;
                    }
                    Intent videoIntent = new Intent();
                    videoIntent.setType("video/*");
                    videoIntent.setAction(Intent.ACTION_PICK);
                    CreateContactBActivity.this.startActivityForResult(Intent.createChooser(videoIntent, "Select Image"), 1002);
                }
            }
        }).onSameThread().withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError dexterError) {
                Log.e("CreateContacyActivity", dexterError.toString());
            }
        }).check();
    }

    /**
     * Writes the whole list as one JSON string, replacing the previous value under the key;
     * apply() commits it asynchronously.
     */
    public void saveContacts(ArrayList<Contact> list, String key) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putString(key, new Gson().toJson(list));
        edit.apply();
    }

    /**
     * Gson returns null when the stored string is absent (getString default null), which callers
     * treat as "no contacts yet".
     */
    public ArrayList loadContacts(String key) {
        return new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(this).getString(key, null), new TypeToken<ArrayList<Contact>>() {
        }.getType());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int resultType;
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves paths and flags as they were.
        if (resultCode == RESULT_OK) {
            // Only 1001 is tested, so any other successful result, such as 1002, goes through the
            // video branch.
            if (requestCode == 1001) {
                // getPathFromUri throws AssertionError if the query returns no cursor; an empty
                // path shows a toast and leaves imageSelected unchanged.
                this.imagePath = getPathFromUri(this, data.getData());
                if (!this.imagePath.equals("")) {
                    this.imageThumb.setImageURI(data.getData());
                    resultType = 1;
                } else {
                    Toast.makeText(this, "Image not valid. Please try another image !!", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                this.videoPath = getPathFromUri(this, data.getData());
                if (!this.videoPath.equals("")) {
                    // Glide renders the thumbnail from the file path rather than from the uri.
                    Glide.with(this).load(this.videoPath).into(this.videoThumb);
                    resultType = 0;
                } else {
                    Toast.makeText(this, "Video not valid. Please try another video !!", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // resultType is 1 for an image result and 0 for a video result.
            if (resultType != 0) {
                this.imageSelected = true;
            } else {
                this.videoSelected = true;
            }
        }
    }


    /**
     * The placement id comes from prefs, falling back to the FB_NATIVADID string resource when
     * none is stored.
     */
    public void loadNativeAd() {
        nativeAdContainer = findViewById(R.id.native_ad_container);

        final NativeAd nativeAd = new NativeAd(this,prefs.getStringValue(Prefs.firstNativeKey, getString(R.string.FB_NATIVADID)));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load

                nativeAdContainer.setVisibility(View.GONE);
                // An unset firstAppKey defaults to "yes", so the AppLovin MREC replaces the failed
                // native ad unless the preference holds another value.
                if(prefs.getStringValue(Prefs.firstAppKey,"yes").equals("yes")){
                    MaxAdView maxAdView = findViewById(R.id.maxmrecadview);
                    adContainer.setVisibility(View.GONE);
                    maxAdView.setVisibility(View.VISIBLE);
                    maxAdView.startAutoRefresh();
                    maxAdView.loadAd();
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                loadingLayout.setVisibility(View.GONE);
                nativeAdContainer.setVisibility(View.VISIBLE);
                populateNativeAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        };

        // Request an ad
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }

    private void populateNativeAd(NativeAd nativeAd) {
        // Unregisters any previous binding before the same NativeAd is attached to a newly
        // inflated view.
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the Ad view.
        View adView = inflater.inflate(R.layout.layout_native, adContainer, false);
        // The inflated view is attached right away; the removeAllViews and addView at the end
        // leave it as the container's only child.
        nativeAdContainer.addView(adView);

        // Add the AdOptionsView
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        // The options view is created for this ad and placed first in ad_choices_container after
        // clearing it, so a repeat call does not stack a second one.
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE instead of GONE keeps the button's space in the layout when the ad has no call
        // to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // You can use the following to specify the clickable areas.
        int[] clickableViewsIds = {
                R.id.native_ad_title,
                R.id.native_ad_call_to_action,
        };
        nativeAdMedia.setVisibility(View.VISIBLE);

        // Only the title and call-to-action views become the clickable list passed to
        // registerViewForInteraction, besides the media and icon views given separately.
        List<View> clickableViews = new ArrayList<>();
        for (int i = 0; i < clickableViewsIds.length; i++) {
            clickableViews.add(adView.findViewById(clickableViewsIds[i]));
        }

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);

        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);
    }

    /**
     * The Facebook interstitial is loaded in advance and shown later by openNextScreen; this
     * listener only navigates on dismissal or sets up the AppLovin fallback on error.
     */
    public void loadInterstitialAd() {

        fbInterstitialAd = new com.facebook.ads.InterstitialAd(this, prefs.getStringValue(Prefs.firstInterstitialKey, getString(R.string.FB_INTERSTITIALID)));


        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                startActivity(new Intent(CreateContactBActivity.this, CustomeListBActivity.class));
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                if (prefs.getStringValue(Prefs.firstAppKey, "yes").equals("yes")) {
                    // The only place maxInterstitialAd is assigned; it loads now but is shown only
                    // when openNextScreen finds it ready.
                    maxInterstitialAd = new MaxInterstitialAd(getString(R.string.applovin_interstitialid), CreateContactBActivity.this);

                    maxInterstitialAd.setListener(new MaxAdListener() {
                        @Override
                        public void onAdLoaded(MaxAd ad) {

                        }

                        @Override
                        public void onAdDisplayed(MaxAd ad) {
                        }

                        @Override
                        public void onAdHidden(MaxAd ad) {
                            startActivity(new Intent(CreateContactBActivity.this, CustomeListBActivity.class));
                            finish();
                        }

                        @Override
                        public void onAdClicked(MaxAd ad) {

                        }

                        // Nothing is done on failure; isReady stays false, so openNextScreen then
                        // navigates directly.
                        @Override
                        public void onAdLoadFailed(String adUnitId, MaxError error) {

                        }

                        @Override
                        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                            // An ad that can't be shown still moves on to the list.
                            startActivity(new Intent(CreateContactBActivity.this, CustomeListBActivity.class));
                            finish();
                        }
                    });
                    // Load the first ad
                    maxInterstitialAd.loadAd();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed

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
}
