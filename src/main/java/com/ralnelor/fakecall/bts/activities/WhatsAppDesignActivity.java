/*
 * Plays a looping video full screen as a simulated video call, with a small live camera preview
 * supplied by CameraPreview. The video is a raw resource named "video" plus (index + 1) when group
 * type or the type flag is set in Prefs, and otherwise a stored URI string. The field camera holds
 * the one open camera: onCreate opens the front one and then toggles it, onPause releases it and
 * onResume reopens the front one, with isFrontCamera deciding which facing the switch button opens
 * next. An interstitial is preloaded in onCreate; back or the cut button shows it if ready, and
 * closing it finishes the activity.
 */
package com.ralnelor.fakecall.bts.activities;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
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

public class WhatsAppDesignActivity extends AppCompatActivity {
    /**
     * Set only by the two index finders and onResume; openSelectedCamera reads it to open the
     * opposite facing.
     */
    private boolean isFrontCamera = false;

    private Prefs prefsHelper;

    private ImageView cutButton;
    private ImageView switchButton;
    private ImageView showVideoButton;

    /**
     * False while the blur overlay covers the preview; the switch button does nothing in that
     * state.
     */
    private Boolean previewEnabled = true;
    private VideoView videoView;
    private Camera camera;
    private CameraPreview cameraPreview;

    private LinearLayout blurPreview;
    private LinearLayout previewHigher, imagePreview;

    private ImageView micButton;
    private Boolean micEnabled = true;

    private Context context;
    private AudioManager audioManager;
    /**
     * Media stream level saved at mute time, written back on unmute or in onDestroy.
     */
    private int musicVolume;

    private InterstitialAd fbInterstitial;
    private MaxInterstitialAd appLovinInterstitial;

    /**
     * Zero-based; the resource name adds one, so index 2 selects "video3".
     */
    private int videoIndex = 0;

    @Override
    public void onBackPressed() {
        // A loaded ad is shown instead of leaving; the activity then finishes from the ad's close
        // callback, and only when neither network is ready does back act normally.
        if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
            fbInterstitial.show();
        } else if (appLovinInterstitial != null && appLovinInterstitial.isReady()) {
            appLovinInterstitial.showAd();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsapp_design);
        prefsHelper = new Prefs(getApplicationContext());

        // Navigation bar colouring needs API 21 or newer, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        }


        // Get the system audio manager
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        //  -------- set Camera Preview --------
        setupCameraPreview();

        //  -------- set Buttons --------
        setupButtons();

        //  -------- set Video --------
        String uriPath;
        if (prefsHelper.isGroupTypeSelected()) {
            videoIndex = prefsHelper.getGroupNumber(0);
            prefsHelper.setGroupCallCounter(prefsHelper.getGroupCallCounter(0));
            // getIdentifier returns 0 when no raw resource has that name, which still yields a
            // URI, ending in "/0".
            int identifier = getResources().getIdentifier("video" + (videoIndex + 1), "raw", getPackageName());
            uriPath = "android.resource://" + getPackageName() + "/" + identifier;
        } else {
            // With the flag off, the stored string is parsed as the video URI unchanged.
            if (!prefsHelper.getTypeFlag()) {
                uriPath = prefsHelper.getVideo();
            } else {
                videoIndex = prefsHelper.getGroupNumber(1);
                int identifier = getResources().getIdentifier("video" + (videoIndex + 1), "raw", getPackageName());
                uriPath = "android.resource://" + getPackageName() + "/" + identifier;
            }
        }

        videoView = findViewById(R.id.videoView);

        videoView.setVideoURI(Uri.parse(uriPath));
        videoView.setMediaController(null);

        videoView.setOnPreparedListener(mp -> {
            // Fills the view by stretching one axis and cropping the overflow. A 1280x720 video
            // (1.78) in a 1080x1920 view (0.5625) gives scaleBy 3.16, applied to X; a video ratio
            // of 0.5 in a 0.75 view gives 0.667, so Y is scaled by 1.5.
            float videoRatio = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();
            float screenRatio = (float) videoView.getWidth() / (float) videoView.getHeight();
            float scaleBy = videoRatio / screenRatio;
            if (scaleBy >= 1) videoView.setScaleX(scaleBy);
            else videoView.setScaleY(1f / scaleBy);
        });

        // Restarting on completion makes the video loop.
        videoView.setOnCompletionListener(mp -> videoView.start());

        //-------- load Interstitial --------
        loadInterstitialAd();
    }

    /**
     * Failures to open the camera are only printed, so the preview may be built around a null
     * camera and stay blank. API 26 and newer devices host the preview in previewHigher, older
     * ones in imagePreview.
     */
    private void setupCameraPreview() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = WhatsAppDesignActivity.this;

        try {
            camera = openFrontCamera();
            // A 90-degree display rotation matches the portrait layout.
            camera.setDisplayOrientation(90);
        } catch (Exception e) {
            e.printStackTrace();
        }
        imagePreview = findViewById(R.id.image_preview);
        blurPreview = findViewById(R.id.blurPrevie);
        previewHigher = findViewById(R.id.cPreviewHiger);

        cameraPreview = new CameraPreview(context, camera);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            previewHigher.addView(cameraPreview);
        } else {
            imagePreview.addView(cameraPreview);
        }

        switchButton = findViewById(R.id.img_switch);
        switchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (previewEnabled) {
                    toggleCamera();
                }
            }
        });

        if (camera != null) {
            camera.startPreview();
        }
        // Trace: openFrontCamera leaves isFrontCamera false, so with two or more cameras this
        // releases the camera and reopens the front one through findFrontCameraIndex, which sets
        // the flag true; onCreate thus ends on the front camera with the flag right.
        toggleCamera();
    }

    private void setupButtons() {
        cutButton = findViewById(R.id.img_cut);
        showVideoButton = findViewById(R.id.img_ShowVideo);
        micButton = findViewById(R.id.img_mic);

        // Routed through onBackPressed so that a ready interstitial is shown before the call
        // screen closes.
        cutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Hiding stops the camera preview and shows the blur overlay; showing again restarts the
        // preview and re-enables the switch.
        showVideoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (previewEnabled) {
                    showVideoButton.setBackground(getResources().getDrawable(R.drawable.circle_white_trans));
                    previewEnabled = false;
                    if (camera != null) {
                        camera.stopPreview();
                    }
                    blurPreview.setVisibility(View.VISIBLE);
                } else {
                    showVideoButton.setBackground(null);
                    if (camera != null) {
                        camera.startPreview();
                    }
                    blurPreview.setVisibility(View.GONE);

                    previewEnabled = true;
                }
            }
        });

        //  Handle Camera Mic button: muting keeps the media level that unmuting sets back
        micButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (micEnabled) {
                    micEnabled = false;
                    micButton.setImageResource(R.drawable.ic_mic_off);
                    micButton.setBackground(getResources().getDrawable(R.drawable.circle_white_trans));
                    // Trace: at level 7, muting saves 7 and sets 0, and unmuting writes 7 back.
                    // Flags 0 means no volume UI is shown.
                    musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                } else {
                    micEnabled = true;
                    micButton.setImageResource(R.drawable.ic_mic_on);
                    micButton.setBackground(null);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
                }
            }
        });
    }

    /**
     * With one camera or none nothing happens, so the current camera stays as it is.
     */
    private void toggleCamera() {
        if (Camera.getNumberOfCameras() > 1) {
            releaseCamera();
            openSelectedCamera();
        }
    }

    /**
     * Returns -1 when no back camera exists, leaving the flag untouched; on a match it marks the
     * camera as back-facing before anything is opened.
     */
    private int findBackCameraIndex() {
        Camera.CameraInfo cameraInfo;
        int backCameraIndex = -1;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCameraIndex = i;
                isFrontCamera = false;
                break;
            }
        }
        return backCameraIndex;
    }

    /**
     * Mirror of findBackCameraIndex for the front facing, setting the flag to true on a match.
     */
    private int findFrontCameraIndex() {
        Camera.CameraInfo cameraInfo;
        int frontCameraIndex = -1;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraIndex = i;
                isFrontCamera = true;
                break;
            }
        }
        return frontCameraIndex;
    }

    /**
     * The returned callback does nothing with the picture data, and callers discard it.
     */
    private Camera.PictureCallback createPictureCallback() {
        return new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera camera) {
            }
        };
    }

    /**
     * Tries each front camera in index order until one opens, reusing one CameraInfo; returns null
     * when none exists or every open throws. It does not change isFrontCamera.
     */
    private Camera openFrontCamera() {
        Camera cam = null;
        Camera.CameraInfo camInfo;

        camInfo = new Camera.CameraInfo();

        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, camInfo);
            if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    cam = Camera.open(i);
                    break;
                } catch (RuntimeException e) {
                    Log.e("WhatsAppDesignActivity", "Camera failed to open: " + e.getLocalizedMessage());
                }
            }
        }
        return cam;
    }

    /**
     * Clearing the field is what onResume checks to know a camera must be reopened.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Leaving while muted gives the media stream its level back.
        if (!micEnabled) {
            // Leaving while muted gives the media stream back the level saved when muting.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
        }
    }

    /**
     * The camera is released on every pause so other apps can use it. onResume reopens the front
     * camera if none is held, and marks it as the front one.
     */
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
        releaseCamera();
    }

    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
        String status;
        // After any pause the camera is reopened as the front one, even if the user had switched
        // to the back; status is only used for the log line.
        if (camera == null) {
            camera = openFrontCamera();
            if (camera != null) {
                isFrontCamera = true;
                camera.setDisplayOrientation(90);
                createPictureCallback();
                cameraPreview.restartPreview(camera);
            }
            status = "null";
        } else {
            status = "no null";
        }

        Log.d("nu", status);
    }

    public void openSelectedCamera() {

        int cameraId;

        // Opens the facing opposite to the current one. Returns without opening anything when that
        // facing does not exist on the device or fails to open.
        if (isFrontCamera) {
            if ((cameraId = findBackCameraIndex()) < 0) {
                // device has no back camera
                return;
            }
        } else {
            if ((cameraId = findFrontCameraIndex()) < 0) {
                // device has no front camera
                return;
            }
        }

        try {
            // toggleCamera has already released the old camera, so if this open fails the field
            // stays null until onResume reopens one.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e("WhatsAppDesignActivity", "Camera failed to open: " + e.getLocalizedMessage());
            return;
        }
        camera.setDisplayOrientation(90);
        createPictureCallback();
        // If the preview surface does not exist yet, CameraPreview returns early without taking
        // this camera.
        cameraPreview.restartPreview(camera);
    }


    /**
     * Only preloads; nothing here shows the ad. onBackPressed shows whichever ad is ready, and
     * both networks' close callbacks finish the activity. A Facebook error starts the AppLovin
     * load only when firstAppKey is "yes".
     */
    public void loadInterstitialAd() {
        fbInterstitial = new InterstitialAd(this, prefsHelper.getStringValue(Prefs.firstInterstitialKey, getString(R.string.FB_INTERSTITIALID)));
        InterstitialAdListener fbListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (prefsHelper.getStringValue(Prefs.firstAppKey, "yes").equals("yes")) {
                    appLovinInterstitial = new MaxInterstitialAd(getString(R.string.applovin_interstitialid), WhatsAppDesignActivity.this);
                    appLovinInterstitial.setListener(new MaxAdListener() {
                        // A loaded AppLovin ad waits here; onBackPressed checks isReady and shows
                        // it.
                        @Override
                        public void onAdLoaded(MaxAd ad) {
                        }

                        @Override
                        public void onAdDisplayed(MaxAd ad) {
                        }

                        @Override
                        public void onAdHidden(MaxAd ad) {
                            finish();
                        }

                        @Override
                        public void onAdClicked(MaxAd ad) {

                        }

                        @Override
                        public void onAdLoadFailed(String adUnitId, MaxError error) {
                        }

                        @Override
                        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                            // An ad that can't be shown still ends the call.
                            finish();
                        }
                    });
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

        fbInterstitial.loadAd(fbInterstitial.buildLoadAdConfig().withAdListener(fbListener).build());

    }
}
