/*
 * Shows the in-call screen of a fake video call: a looping clip chosen from preferences plays full
 * screen while the device camera feeds a self-view, with buttons to end the call, mute media, hide
 * video and flip cameras. onCreate sets up the camera preview and the controls, picks the clip and
 * starts loading an interstitial ad, and playback itself begins in onResume. The camera is shared
 * state: onPause releases it and sets it to null, onResume reopens the front one, and openCamera
 * swaps it for the opposite-facing one using isFrontCamera. Ending the call goes through
 * onBackPressed, which shows a loaded ad first and finishes when that ad closes.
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

public class SnapchatDesignActivity extends AppCompatActivity {
    /**
     * Created in loadInterstitialAd on each onCreate; onBackPressed shows it only once it reports
     * itself loaded.
     */
    InterstitialAd facebookInterstitial;
    private ImageView endCallButton, micButton, switchCameraButton, videoToggleButton;
    private Camera camera;
    private AudioManager audioManager;
    /**
     * Media stream level saved when the mic button mutes, used to restore it on unmute and in
     * onDestroy.
     */
    private int musicVolume;
    private Boolean micEnabled = true, videoEnabled = true;
    /**
     * Zero-based index into the bundled clips; the raw resource name adds one, so index 0 means
     * video1.
     */
    private int videoIndex = 0;
    private LinearLayout previewContainer, blurPreviewContainer, higherPreviewContainer;
    private Context context;
    private VideoView videoView;
    private Prefs preferences;
    /**
     * Created only after the Facebook ad fails to load and the firstAppKey preference reads "yes";
     * it stays null otherwise, which onBackPressed checks.
     */
    private MaxInterstitialAd applovinInterstitial;

    private CameraPreview cameraPreview;
    /**
     * Which way the open camera faces; openCamera opens the opposite one. The find methods set it
     * as soon as they find a match, before the camera is actually opened.
     */
    private boolean isFrontCamera = false;

    /**
     * With one camera or none there is nothing to flip to, so the current camera is kept.
     * Otherwise the current one is released first, because the same camera can't be opened twice,
     * and openCamera picks the other direction.
     */
    private void switchCamera() {
        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount > 1) {
            releaseCamera();
            openCamera();
        }
    }

    /**
     * Returns the index of the first back-facing camera, or -1 when there is none, in which case
     * isFrontCamera is left as it was.
     */
    private int findBackCameraId() {
        int cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                isFrontCamera = false;
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scan as findBackCameraId for the front-facing direction; a match sets isFrontCamera to
     * true.
     */
    private int findFrontCameraId() {
        int cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                isFrontCamera = true;
                return i;
            }
        }
        return -1;
    }

    private Camera.PictureCallback createPictureCallback() {
        return new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
            }
        };
    }

    private void setupCameraPreview() {
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        // If no front camera opens, openFrontCamera returns null and setDisplayOrientation throws
        // a NullPointerException that lands here; camera then stays null and the preview is built
        // without one.
        try {
            camera = openFrontCamera();
            camera.setDisplayOrientation(90);
        } catch (Exception e) {
            e.printStackTrace();
        }
        previewContainer = findViewById(R.id.image_preview);
        blurPreviewContainer = findViewById(R.id.blurPrevie);
        higherPreviewContainer = findViewById(R.id.cPreviewHiger);
        cameraPreview = new CameraPreview(context, camera);
        // Android 8.0 (API 26) and later put the self-view in one container, older versions in
        // another; only one of them receives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            higherPreviewContainer.addView(cameraPreview);
        } else {
            previewContainer.addView(cameraPreview);
        }
        switchCameraButton = findViewById(R.id.img_switch);
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping is ignored while video is turned off.
                if (videoEnabled) {
                    switchCamera();
                }
            }
        });
        // Guarded because the camera may have failed to open above.
        if (camera != null) {
            camera.startPreview();
        }
        // isFrontCamera is still false at this point, so with two or more cameras this releases
        // the camera just opened and reopens the front one through findFrontCameraId, which sets
        // the flag to true; the next tap of the switch button then goes to the back camera.
        switchCamera();
    }

    private void setupControls() {
        endCallButton = findViewById(R.id.img_cut);
        videoToggleButton = findViewById(R.id.img_ShowVideo);
        micButton = findViewById(R.id.img_mic);
        endCallButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ending the call takes the same path as Back, so a loaded interstitial is shown
                // before the activity closes.
                onBackPressed();
            }
        });
        videoToggleButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Off stops the camera preview and shows the blur layer over it; on restarts the
                // preview, hides the layer and tints the icon white. The camera stays open either
                // way.
                if (videoEnabled) {
                    videoToggleButton.setImageResource(R.drawable.fb_videooff);
                    videoEnabled = false;
                    if (camera != null) {
                        camera.stopPreview();
                    }
                    blurPreviewContainer.setVisibility(View.VISIBLE);
                } else {
                    videoToggleButton.setImageResource(R.drawable.fb_videoicon);

                    videoToggleButton.setColorFilter(androidx.core.content.ContextCompat.getColor(SnapchatDesignActivity.this, R.color.full_white), PorterDuff.Mode.SRC_IN);
                    if (camera != null) {
                        camera.startPreview();
                    }
                    blurPreviewContainer.setVisibility(View.GONE);
                    videoEnabled = true;
                }
            }
        });
        micButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This changes the music stream volume, not the microphone. Off sets index 0 and
                // on sets back the level it had, without showing the system volume UI.
                if (micEnabled) {
                    micButton.setImageResource(R.drawable.fb_micoff);
                    micEnabled = false;
                    musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                } else {
                    micButton.setImageResource(R.drawable.fb_micicon);
                     micButton.setColorFilter(androidx.core.content.ContextCompat.getColor(SnapchatDesignActivity.this, R.color.full_white), PorterDuff.Mode.SRC_IN);
                    micEnabled = true;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
                }
            }
        });
    }


    /**
     * Opens the first front-facing camera that succeeds; one that throws on open is logged and the
     * scan moves on to the next. Returns null if there is no front camera or none opens, and
     * leaves isFrontCamera untouched.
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
                } catch (RuntimeException e) {
                    Log.e("WhatsAppDesignActivity", "Camera failed to open: " + e.getLocalizedMessage());
                }
            }
        }
        return cam;
    }

    /**
     * Does nothing when no camera is held. Clearing the field afterwards is what lets onResume
     * tell that the camera must be reopened.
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
     * Opens the camera facing away from the current one. If none exists or it fails to open, it
     * returns at once, leaving camera as the caller left it.
     */
    public void openCamera() {
        int cameraId;
        if (isFrontCamera) {
            cameraId = findBackCameraId();
            if (cameraId < 0) {
                return;
            }
        } else {
            cameraId = findFrontCameraId();
            if (cameraId < 0) {
                return;
            }
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e("SnapchatDesignActivity", "Camera failed to open: " + e.getLocalizedMessage());
            return;
        }
        // Rotates the preview by 90 degrees, as each other place that opens a camera in this class
        // does.
        camera.setDisplayOrientation(90);

        createPictureCallback();
        // Hands the new camera to the self-view already in the layout rather than adding another
        // view.
        cameraPreview.restartPreview(camera);
    }

    public void loadInterstitialAd() {
        // The ad unit id is read from preferences, with the string resource passed as the default.
        facebookInterstitial = new InterstitialAd(this, preferences.getStringValue(Prefs.firstInterstitialKey, getString(R.string.FB_INTERSTITIALID)));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Closing the ad ends the call; onBackPressed relies on this instead of calling
                // the default Back handling.
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Falls back to AppLovin only when the firstAppKey preference reads "yes", which
                // is also the default passed in. Its ad is loaded here and shown later by
                // onBackPressed if ready; hiding it or failing to display it finishes the activity
                // too.
                if (preferences.getStringValue(Prefs.firstAppKey, "yes").equals("yes")) {
                    applovinInterstitial = new MaxInterstitialAd(getString(R.string.applovin_interstitialid), SnapchatDesignActivity.this);
                    applovinInterstitial.setListener(new MaxAdListener() {
                        @Override
                        public void onAdLoaded(MaxAd ad) {
                        }

                        @Override
                        public void onAdLoadFailed(String adUnitId, MaxError error) {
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
                        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                            // An ad that can't be shown still ends the call.
                            finish();
                        }
                    });
                    applovinInterstitial.loadAd();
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
        // Loading is asynchronous; the outcome arrives through the listener above.
        facebookInterstitial.loadAd(
                facebookInterstitial.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    @Override
    public void onBackPressed() {
        // Order of preference: a loaded Facebook ad, then a ready AppLovin ad, then plain Back,
        // which finishes at once. A failed Facebook ad keeps its field non-null but not loaded, so
        // it falls through. While an ad shows, the activity stays open until the ad's dismiss or
        // hide callback calls finish.
        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
            facebookInterstitial.show();
        } else {
            if (applovinInterstitial != null && applovinInterstitial.isReady()) {
                applovinInterstitial.showAd();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapchat_design);
        preferences = new Prefs(getApplicationContext());
        // setNavigationBarColor exists only from API 21, hence the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        }
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        setupCameraPreview();
        setupControls();

        String videoSource;
        int resId;
        if (preferences.isGroupTypeSelected()) {
            videoIndex = preferences.getGroupNumber(0);
            preferences.setGroupCallCounter(preferences.getGroupCallCounter(0));
            resId = getResources().getIdentifier("video" + (videoIndex + 1), "raw", getPackageName());
            videoSource = "android.resource://" + getPackageName() + "/" + resId;
        } else {
            if (!preferences.getTypeFlag()) {
                videoSource = preferences.getVideo();
            } else {
                videoIndex = preferences.getGroupNumber(1);
                resId = getResources().getIdentifier("video" + (videoIndex + 1), "raw", getPackageName());
                videoSource = "android.resource://" + getPackageName() + "/" + resId;
            }
        }

        videoView = findViewById(R.id.videoView);
        videoView.setVideoURI(Uri.parse(videoSource));
        // No media controller, so the clip shows no playback controls.
        videoView.setMediaController(null);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Scales the view along one axis by how far the clip's aspect ratio differs from
                // the view's. E.g. a 1280x720 clip in a 1080x1920 view gives 1.778 / 0.5625 ≈
                // 3.16, so X is scaled by 3.16; a 720x1280 clip in a 1080x1080 view gives 0.5625,
                // so Y is scaled by 1 / 0.5625 ≈ 1.78.
                float videoRatio = (float) mp.getVideoWidth() / mp.getVideoHeight();
                float scrollViewRatio = (float) videoView.getWidth() / videoView.getHeight();
                float ratio = videoRatio / scrollViewRatio;
                if (ratio >= 1) {
                    videoView.setScaleX(ratio);
                } else {
                    videoView.setScaleY(1 / ratio);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting on completion makes the clip loop for as long as the screen is open.
                videoView.start();
            }
        });
        // Loading begins now; the ad is only shown when the call is ended.
        loadInterstitialAd();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving while muted gives the media stream its level back.
        if (!micEnabled) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here and starting again in onResume ties playback to the screen being visible.
        // The camera is released while the screen is hidden and onResume opens it again.
        if (videoView != null) {
            videoView.pause();
        }
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also starts playback the first time, since onCreate only sets the URI.
        if (videoView != null) {
            videoView.start();
        }
        String result;
        // Reopens the front camera only if onPause released it, and records that it is the front
        // one. The log just records which path ran.
        if (camera == null) {
             camera = openFrontCamera();
            if (camera != null) {
                isFrontCamera = true;
                camera.setDisplayOrientation(90);
                createPictureCallback();
                cameraPreview.restartPreview(camera);

            }
            result = "null";
        } else {
            result = "no null";
        }
        Log.d("nu", result);

    }
}
