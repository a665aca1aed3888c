/*
 * Runs a fake video call screen: a bundled or user-chosen clip plays on loop in a VideoView, and
 * the front camera preview is shown in its own container. Buttons end the call, hide the preview,
 * flip cameras and mute the media stream. onCreate opens the camera, wires the buttons, picks the
 * clip from Prefs and starts loading an interstitial ad. onResume starts playback and reopens a
 * released camera, and onPause pauses playback and releases the camera, all through the shared
 * camera field. Ending the call goes through onBackPressed, which shows a ready ad first and lets
 * that ad's close callback finish the activity.
 */
package com.ralnelor.fakecall.bts.activities;

import android.content.Context;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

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

public class DuoDesignActivity extends AppCompatActivity {
    /**
     * Camera held for the preview. It is null before a successful open, after releaseCamera, or
     * after an open failed, and onResume reads null as the signal to reopen.
     */
    private Camera camera;
    private CameraPreview cameraPreview;
    private Context context;
    /**
     * Which side the held camera faces. It is set only when a find method locates a match or when
     * onResume reopens the front camera, and openCamera reads it to choose the opposite side.
     */
    private boolean usingFrontCamera = false;
    private VideoView videoView;
    private AudioManager audioManager;
    private LinearLayout imagePreviewLayout,higherPreviewLayout,blurPreviewLayout;
    /**
     * videoOn gates the switch button and tracks whether the preview is hidden behind the blur
     * layout. micOn tracks whether the media stream is muted.
     */
    private Boolean videoOn =true,micOn =true;
    private ImageView cutButton,switchCameraButton,micButton,showVideoButton;
    /**
     * Zero-based choice of bundled clip; the raw resource name uses this index plus one.
     */
    private int videoIndex =0;
    private Prefs appPrefs;
    /**
     * Media stream level saved at the moment of muting. It is restored on unmute or in onDestroy.
     */
    private int musicVolume;


    /**
     * Flips cameras only when the device reports more than one. The held camera is released before
     * openCamera picks and opens the other side; with a single camera the call does nothing.
     */
    private void switchCamera() {
        if (Camera.getNumberOfCameras() > 1) {
            releaseCamera();
            openCamera();
        }
    }

    /**
     * Returns the index of the first back-facing camera, or -1 when there is none. Finding one
     * clears usingFrontCamera before any open is tried, so the flag changes even if the later
     * Camera.open throws.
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
     * Returns the index of the first front-facing camera, or -1 when there is none. A match sets
     * usingFrontCamera to true before openCamera tries to open it.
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
     * If openFrontCamera returns null, setDisplayOrientation throws, the catch leaves camera null,
     * and the CameraPreview is built with null. The final switchCamera runs while the flag still
     * holds its initial false, because openFrontCamera never sets it. So openCamera releases the
     * camera and reopens the front one through findFrontCamera, which sets the flag to true. On a
     * one-camera device that call is skipped and the flag stays false.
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
        switchCamera();
    }

    /**
     * Wires the hang-up, camera-visibility and mute buttons. Their listeners use blurPreviewLayout
     * and audioManager, which onCreate assigns before calling this.
     */
    private void setupButtons() {

        cutButton = findViewById(R.id.img_cut);
        showVideoButton = findViewById(R.id.img_ShowVideo);
        micButton = findViewById(R.id.img_mic);

        cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hang-up goes through onBackPressed so that a loaded interstitial is shown before
                // the screen closes.
                onBackPressed();
            }
        });

        showVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning video off swaps the icon, stops the preview and shows the blur layout;
                // turning it on reverses each step. The null checks cover a camera that failed to
                // open.
                if (videoOn) {

                    showVideoButton.setImageResource(R.drawable.fb_videooff);
                    showVideoButton.setBackground(getResources().getDrawable(R.drawable.circle_white_trans));
                    videoOn = false;
                    if (camera != null) {
                        camera.stopPreview();
                    }
                    blurPreviewLayout.setVisibility(View.VISIBLE);

                } else {

                    showVideoButton.setImageResource(R.drawable.fb_videoicon);
                    showVideoButton.setBackground(getResources().getDrawable(R.drawable.white_round));
                    showVideoButton.setColorFilter(ContextCompat.getColor(DuoDesignActivity.this, R.color.full_white), PorterDuff.Mode.SRC_IN);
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
                    micButton.setImageResource(R.drawable.ic_mic_off);
                    micOn = false;
                    // Mutes the media stream that the call video plays on, keeping its level to
                    // restore. Flags 0 means no system volume UI is shown.
                    musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

                } else {
                    micButton.setImageResource(R.drawable.ic_mic_on);
                    micOn = true;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
                }
            }
        });

    }

    /**
     * Tries each front-facing index in turn and keeps the first that opens without throwing. It
     * returns null when none exists or all fail. Unlike findFrontCamera, it leaves
     * usingFrontCamera unchanged.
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
     * Stops the preview, detaches the preview callback and frees the camera, then nulls the field.
     * A second call is then a no-op, and onResume knows it must reopen.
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
     * Opens the camera facing the other way from usingFrontCamera. If none faces that way or it
     * fails to open, it returns early, and camera stays null after switchCamera has released it.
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
            Log.e("DuoDesignActivity", "Camera failed to open: " + ex.getLocalizedMessage());
            return;
        }
        // Uses the same 90-degree rotation as the first open for a portrait preview. The new
        // camera is then handed to the existing CameraPreview.
        camera.setDisplayOrientation(90);
        createPictureCallback();
        cameraPreview.restartPreview(camera);
    }


    /**
     * Facebook interstitial, created anew on each loadInterstitialAd call; onBackPressed shows it
     * once it reports loaded.
     */
    InterstitialAd facebookAd;
    /**
     * AppLovin MAX fallback. It is created only after the Facebook ad reports an error, so it is
     * null until then.
     */
    private MaxInterstitialAd applovinAd;

    /**
     * Loads the Facebook interstitial with the placement id stored in Prefs, or the string
     * resource when none is stored, and finishes the activity when it is dismissed. On a Facebook
     * error, and only when the firstAppKey pref is "yes" (also the default when unset), it loads
     * an AppLovin MAX interstitial. Hiding that ad or failing to display it also finishes the
     * activity.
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


                    applovinAd = new MaxInterstitialAd(getString(R.string.applovin_interstitialid), DuoDesignActivity.this);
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
                    // Loading only prepares the ad; onBackPressed shows it once isReady reports
                    // true.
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
     * The Facebook ad takes priority, then the AppLovin one, and with neither ready the screen
     * closes normally. While an ad is shown the activity stays open until that ad's dismiss
     * callback calls finish.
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
     * audioManager and blurPreviewLayout are set before setupButtons because its listeners use
     * them. Playback is not started here; it starts in onResume, which follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duo_design);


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

        // A group selection or a set type flag plays a bundled raw clip named "video" plus index +
        // 1, so index 2 gives video3. Otherwise the video path saved in Prefs is played as stored.
        if (appPrefs.isGroupTypeSelected()){


            videoIndex = appPrefs.getGroupNumber(0);
            appPrefs.setGroupCallCounter(appPrefs.getGroupCallCounter(0));

            // getIdentifier returns 0 when no raw resource has that name, so the URI then ends in
            // /0.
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
        // With no controller attached, the clip can't be paused or scrubbed from the screen.
        videoView.setMediaController(null);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Stretches the view along one axis by the video's aspect ratio divided by the
                // view's, so the factor applied is never below 1. For example, a 1280x720 video
                // (1.78) in a 1080x1920 view (0.5625) gives 3.16, applied to X. A 720x1280 video
                // (0.5625) in a 1080x1080 view (1.0) gives 0.5625, so Y is scaled by 1.78.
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
                // Restarting on completion loops the clip for as long as the call screen stays
                // open.
                videoView.start();

            }
        });

        // Loading starts after the screen is set up. If the user hangs up before an ad is ready,
        // onBackPressed closes the screen normally.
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
     * Pausing the clip and releasing the camera while the screen is hidden frees the camera. It
     * also leaves the field null, which onResume checks before reopening.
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

        if (videoView != null) {
            // On first launch this is where playback begins; after onPause it resumes the paused
            // clip.
            videoView.start();
        }

        String text;
        // Reopens the front camera only if onPause or a failed open left camera null, and
        // records that the front one is in use. The log records which case happened.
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
