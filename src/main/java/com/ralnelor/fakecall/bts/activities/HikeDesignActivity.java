/*
 * Presents a fake video call: a looping clip fills a VideoView while the front camera preview runs
 * in a separate container, with buttons to end the call, hide the preview, flip cameras and mute
 * the media stream. onCreate opens the camera, wires the buttons, chooses the clip from Prefs and
 * begins loading an interstitial ad. The shared camera field is released in onPause and reopened
 * in onResume, alongside pausing and resuming playback. The usingFrontCamera flag tells openCamera
 * which side to flip to. Ending the call routes through onBackPressed, which shows a ready ad
 * first, and that ad's close callback finishes the activity.
 */
package com.ralnelor.fakecall.bts.activities;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ralnelor.fakecall.bts.R;
import com.ralnelor.fakecall.bts.util.Prefs;

public class HikeDesignActivity extends AppCompatActivity {
    /**
     * Currently held camera. It is null before any successful open, after releaseCamera, or when
     * opening failed, which is the case onResume tests for.
     */
    private Camera camera;
    private CameraPreview cameraPreview;
    private Context context;
    /**
     * Facing of the held camera. The find methods set it when they locate a match and onResume
     * sets it after reopening; openCamera opens the opposite side.
     */
    private boolean usingFrontCamera = false;
    private VideoView videoView;
    private AudioManager audioManager;
    private LinearLayout imagePreviewLayout,higherPreviewLayout,blurPreviewLayout;
    /**
     * videoOn blocks camera flipping and records whether the blur layout hides the preview. micOn
     * records whether the media stream is muted.
     */
    private Boolean videoOn =true,micOn =true;
    private ImageView cutButton,switchCameraButton,micButton,showVideoButton;
    /**
     * Zero-based clip choice; the raw resource name adds one to it.
     */
    private int videoIndex =0;
    private Prefs appPrefs;
    /**
     * Media stream level captured when muting. It is put back on unmute or in onDestroy.
     */
    private int musicVolume;



    /**
     * Needs more than one camera to act. It frees the held camera first, then openCamera opens the
     * side opposite usingFrontCamera.
     */
    private void switchCamera() {
        if (Camera.getNumberOfCameras() > 1) {
            releaseCamera();
            openCamera();
        }
    }

    /**
     * Gives the first back-facing index, or -1 when none exists. A match sets usingFrontCamera to
     * false before any open is attempted.
     */
    private int findBackCamera() {
        int cameraId = -1;
        // Search for the back facing camera
        // get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        // for every camera check
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                usingFrontCamera = false;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Gives the first front-facing index, or -1 when none exists. A match sets usingFrontCamera to
     * true before openCamera opens it.
     */
    private int findFrontCamera() {
        int cameraId = -1;
        // Search for the front facing camera
        // get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        // for every camera check
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                usingFrontCamera = true;
                break;
            }
        }
        return cameraId;
    }

    private Camera.PictureCallback createPictureCallback() {
        return new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] bytes, Camera camera) {
                // When picture is taken
            }
        };
    }

    /**
     * When openFrontCamera returns null, the orientation call throws and is caught, leaving camera
     * null, and the CameraPreview receives null. The preview container depends on API level:
     * cPreviewHiger from Android 8.0, image_preview below.
     */
    private void setupCameraPreview() {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = this;
        try {
            camera = openFrontCamera();
            camera.setDisplayOrientation(90);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        imagePreviewLayout = findViewById(R.id.image_preview);
        higherPreviewLayout = findViewById(R.id.cPreviewHiger);

        cameraPreview = new CameraPreview(context, camera);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            higherPreviewLayout.addView(cameraPreview);
        } else {

            imagePreviewLayout.addView(cameraPreview);
        }

        switchCameraButton = findViewById(R.id.img_switch);
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoOn) {
                    switchCamera();
                }
            }
        });

        if (camera != null) {
            camera.startPreview();
        }
        // openFrontCamera never sets the flag, so it is still false here. With two or more cameras
        // this release-and-open cycle therefore reopens the front camera and sets the flag to
        // true; otherwise nothing happens.
        switchCamera();
    }

    /**
     * Listeners rely on blurPreviewLayout and audioManager, both assigned in onCreate before this
     * runs.
     */
    private void setupButtons() {

        cutButton = findViewById(R.id.img_cut);
        showVideoButton = findViewById(R.id.img_ShowVideo);
        micButton = findViewById(R.id.img_mic);

        cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ending the call reuses onBackPressed, so a loaded ad appears before the screen
                // closes.
                onBackPressed();
            }
        });

        showVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Off swaps the icon, stops the preview and shows the blur layout; on reverses
                // those steps. The null checks allow for a camera that failed to open.
                if (videoOn) {

                    showVideoButton.setImageResource(R.drawable.hike_videooff);
                    videoOn = false;
                    if (camera != null) {
                        camera.stopPreview();
                    }
                    blurPreviewLayout.setVisibility(View.VISIBLE);

                } else {

                    showVideoButton.setImageResource(R.drawable.hike_video_icon);
                    if (camera != null) {
                        camera.startPreview();
                    }
                    blurPreviewLayout.setVisibility(View.GONE);
                    videoOn = true;
                }
            }
        });


        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (micOn) {
                    micButton.setImageResource(R.drawable.hike_mikeoff);
                    micOn = false;
                    // Sets the media stream index to 0, or back to the level it had, with no volume
                    // UI. Only turning the mic back on also resets the button background.
                    musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

                } else {
                    micButton.setImageResource(R.drawable.hike_mic_icon);
                    micButton.setBackground(getResources().getDrawable(R.drawable.white_round));
                    micOn = true;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
                }
            }
        });

    }

    /**
     * Tries front-facing indexes in order and returns the first that opens without a
     * RuntimeException, or null if none exists or every open fails. It does not touch
     * usingFrontCamera.
     */
    private Camera openFrontCamera() {
        Camera cam = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    cam = Camera.open(camIdx);
                    break;
                } catch (RuntimeException ex) {
                    Log.e("WhatsAppDesignActivity", "Camera failed to open: " + ex.getLocalizedMessage());
                }
            }
        }
        return cam;
    }

    /**
     * Stops the preview, clears the preview callback and releases the camera, then sets the field
     * to null. Repeat calls then do nothing, and onResume sees it must reopen.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }


    /**
     * Opens the opposite facing camera to usingFrontCamera. It returns early, leaving camera null,
     * when none faces that way or it fails to open.
     */
    public void openCamera() {
        int cameraId;
        if (usingFrontCamera) {
            cameraId = findBackCamera();
            if (cameraId < 0) {
                return;
            }
        } else {
            cameraId = findFrontCamera();
            if (cameraId < 0) {
                return;
            }
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException ex) {
            Log.e("HikeDesignActivity", "Camera failed to open: " + ex.getLocalizedMessage());
            return;
        }
        // Rotates the preview 90 degrees for portrait, as on the first open, then hands the new
        // camera to the existing CameraPreview.
        camera.setDisplayOrientation(90);
        createPictureCallback();
        cameraPreview.restartPreview(camera);
    }


    /**
     * Facebook interstitial, replaced on every loadInterstitialAd call and shown by onBackPressed
     * once loaded.
     */
    InterstitialAd facebookAd;
    /**
     * AppLovin MAX fallback; it stays null unless the Facebook ad reports an error.
     */
    private MaxInterstitialAd applovinAd;


    /**
     * Requests a Facebook interstitial using the placement id from Prefs, falling back to the
     * string resource, and finishes the activity when it is dismissed. If it errors and the
     * firstAppKey pref equals "yes" (the value used when unset), an AppLovin MAX interstitial is
     * loaded in its place. That ad finishes the activity when hidden or when it cannot be
     * displayed.
     */
    public void loadInterstitialAd() {

        facebookAd= new InterstitialAd(this, appPrefs.getStringValue(Prefs.firstInterstitialKey, getString(R.string.FB_INTERSTITIALID)));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {


            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

                if (appPrefs.getStringValue(Prefs.firstAppKey, "yes").equals("yes")){


                    applovinAd = new MaxInterstitialAd(getString(R.string.applovin_interstitialid), HikeDesignActivity.this);
                    applovinAd.setListener(new MaxAdListener() {
                        @Override
                        public void onAdLoaded(MaxAd maxAd) {

                        }

                        @Override
                        public void onAdLoadFailed(String s, MaxError maxError) {

                        }

                        @Override
                        public void onAdDisplayed(MaxAd maxAd) {

                        }

                        @Override
                        public void onAdHidden(MaxAd maxAd) {
                            finish();
                        }

                        @Override
                        public void onAdClicked(MaxAd maxAd) {

                        }

                        @Override
                        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                            // An ad that can't be shown still ends the call.
                            finish();
                        }
                    });
                    // This only loads the ad; showing waits for onBackPressed and isReady.
                    applovinAd.loadAd();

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

        InterstitialAd.InterstitialLoadAdConfig loadAdConfig= facebookAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build();
        facebookAd.loadAd(loadAdConfig);

    }
    /**
     * Order of preference: a loaded Facebook ad, then a ready AppLovin ad, then a normal close.
     * Showing an ad keeps the activity open until its dismiss callback calls finish.
     */
    @Override
    public void onBackPressed() {

        if (facebookAd!=null && facebookAd.isAdLoaded()) {
            facebookAd.show();
        } else if (applovinAd!=null && applovinAd.isReady()) {
            applovinAd.showAd();
        }else {
            super.onBackPressed();
        }

    }


    /**
     * The audio manager and blur layout must exist before setupButtons wires listeners that use
     * them. The clip is prepared here but first started in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hike_design);


        appPrefs=new Prefs(getApplicationContext());



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        blurPreviewLayout = findViewById(R.id.blurPrevie);

        setupCameraPreview();
        setupButtons();




        // Initialize VideoView for video call view
        videoView = findViewById(R.id.videoView);


        String path;

        // A group selection or a set type flag selects a bundled raw clip named "video" plus index
        // + 1, so index 0 gives video1. Otherwise the video path stored in Prefs is used
        // unchanged.
        if (appPrefs.isGroupTypeSelected()){


            videoIndex = appPrefs.getGroupNumber(0);
            appPrefs.setGroupCallCounter(appPrefs.getGroupCallCounter(0));

            // A name with no matching raw resource makes getIdentifier return 0, and the URI then
            // ends in /0.
            int identifier = getResources().getIdentifier("video" + (videoIndex + 1), "raw", getPackageName());

            path = "android.resource://" + getPackageName() + "/" + identifier;

        }else if (!appPrefs.getTypeFlag()) {

            path = appPrefs.getVideo();

        } else {

            videoIndex = appPrefs.getGroupNumber(1);
            int identifier = getResources().getIdentifier("video" + (videoIndex + 1), "raw", getPackageName());
            path = "android.resource://" + getPackageName() + "/" + identifier;
        }


        videoView.setVideoURI(Uri.parse(path));
        // Passing null attaches no playback controls to the view.
        videoView.setMediaController(null);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Scales one axis by the video's aspect ratio over the view's, always by a factor
                // of at least 1. For example, a 1920x1080 video (1.78) in a 1080x2160 view (0.5)
                // gives 3.56 on X. A 720x1280 video (0.5625) in a 1080x1080 view (1.0) gives
                // 0.5625, so Y gets 1.78.
                float videoRatio = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();
                float screenRatio = (float) videoView.getWidth() / (float) videoView.getHeight();
                float scale = videoRatio / screenRatio;
                if (scale >= 1f) {
                    videoView.setScaleX(scale);
                } else {
                    videoView.setScaleY(1f / scale);
                }
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Starting again on completion keeps the clip looping while the screen is open.
                videoView.start();

            }
        });

        // Loading begins once the screen is built; a hang-up before any ad is ready just closes
        // normally.
        loadInterstitialAd();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving while muted gives the media stream its level back.
        if (!micOn) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
        }
    }


    /**
     * Releasing the camera while hidden frees it and leaves the field null, which triggers the
     * reopen in onResume; the clip is paused too.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (videoView != null) {
            videoView.pause();
        }

        releaseCamera();
    }


    @Override
    public void onResume() {
        super.onResume();

        // On first launch this starts playback; after onPause it resumes where the clip stopped.
        if (videoView != null) {
            videoView.start();
        }

        String text;
        // Reopens the front camera only when the field is null, marks it as in use, and logs
        // whether it was null.
        if (camera == null) {

            text = "null";
            camera = openFrontCamera();


            if (camera != null) {
                usingFrontCamera = true;
                camera.setDisplayOrientation(90);
                createPictureCallback();
                cameraPreview.restartPreview(camera);
            }

        } else {
            text = "no null";
        }
        Log.d("nu", text);

    }
}
