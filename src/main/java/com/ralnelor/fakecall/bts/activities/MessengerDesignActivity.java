/*
 * Plays a looping video full-screen while a live camera preview sits in its own container, with
 * buttons that hide the preview, mute the media stream, switch cameras and hang up. onCreate runs
 * setupCameraPreview, then setupButtons, then picks the video from Prefs and starts loading an
 * interstitial ad. The camera field is shared by every path: setup and onResume open the front
 * camera, switchCamera closes it and openCamera opens the one facing the other way, and onPause
 * releases it. Hanging up goes through onBackPressed, which shows a loaded ad first, and the ad's
 * dismissal then finishes the activity.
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

public class MessengerDesignActivity extends AppCompatActivity {
    private Context context;
    private VideoView videoView;


    //camera-------
    private boolean frontCamera = false;
    /**
     * The open Camera, or null when none is open; releaseCamera nulls it, which is how onResume
     * knows it has to reopen one.
     */
    private Camera camera;

    //Mute unmute and video on off---
    private Boolean micOn = true;
    /**
     * While false the preview is stopped, the blur layout covers it and the switch button does
     * nothing.
     */
    private Boolean videoOn = true;
    private ImageView videoToggleButton, micButton, switchCameraButton, cutButton;

    /**
     * blurPreviewLayout is made visible over the preview while video is toggled off.
     */
    private LinearLayout imagePreviewContainer, blurPreviewLayout;
    /**
     * Hosts the preview on API 26 and up; imagePreviewContainer hosts it on older versions.
     */
    private LinearLayout higherPreviewContainer;
    /**
     * Zero-based clip number; the clip played is the raw resource named "video" plus index + 1, so
     * 0 picks video1.
     */
    private int videoIndex = 0;
    private Prefs prefs;
    private AudioManager audioManager;
    /**
     * Media-stream level saved at the moment of muting, written back on unmute and in onDestroy;
     * it is 0 until the first mute.
     */
    private int musicVolume;
    /**
     * Stays null unless the first ad network reports an error and the stored flag allows the
     * fallback.
     */
    private MaxInterstitialAd maxInterstitialAd;
    private CameraPreview cameraPreview;


    /**
     * A device with one camera keeps its current one. Otherwise the open camera is released before
     * openCamera runs; since camera is then null, openCamera relies on frontCamera alone to know
     * which way to turn.
     */
    private void switchCamera() {
        int numberOfCameras = Camera  // check for the multiple camera
                .getNumberOfCameras();
        if (numberOfCameras > 1) {
            releaseCamera();
            openCamera();
        }
    }

    /**
     * Returns the index of the first back-facing camera, or -1 when none exists. Finding one sets
     * frontCamera false right away, before openCamera has tried to open it.
     */
    private int findBackCameraId() {
        int cameraID = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();

            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraID = i;
                frontCamera = false;
                break;
            }
        }
        return cameraID;
    }

    /**
     * Mirror of findBackCameraId: the first front-facing index or -1, and a match sets frontCamera
     * true before any open is tried.
     */
    private int findFrontCameraId() {
        int cameraID = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCamera = true;
                cameraID = i;
                break;
            }
        }
        return cameraID;
    }

    private Camera.PictureCallback createPictureCallback() {
        return new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(byte[] data, Camera camera) {

            }
        };
    }

    /**
     * If no front camera opens, camera stays null, setDisplayOrientation throws a
     * NullPointerException that the catch logs, and the CameraPreview is built around null. With a
     * back camera at index 0 and a front one at 1, openFrontCamera opens 1; the closing
     * switchCamera then releases it and, because frontCamera is still false, openCamera finds the
     * front index 1 again, sets frontCamera true and reopens it. So setup ends on the front camera
     * with frontCamera true.
     */
    private void setupCameraPreview() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = this;

        try {
            camera = openFrontCamera();
            // Every camera is rotated a fixed 90 degrees, whatever the device.
            camera.setDisplayOrientation(90);
        } catch (Exception e) {
            e.printStackTrace();
        }

        imagePreviewContainer = findViewById(R.id.image_preview);

        this.blurPreviewLayout = findViewById(R.id.blurPrevie);
        this.higherPreviewContainer = findViewById(R.id.cPreviewHiger);
        cameraPreview = new CameraPreview(context, camera);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.higherPreviewContainer.addView((View) cameraPreview);
        } else {
            imagePreviewContainer.addView((View) cameraPreview);
        }
        switchCameraButton = findViewById(R.id.img_switch);
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MessengerDesignActivity.this.videoOn) {
                    MessengerDesignActivity.this.switchCamera();
                }
            }
        });

        // Only started when the open above succeeded.
        if (camera != null) {
            camera.startPreview();
        }

        switchCamera();

    }

    /**
     * Each toggle flips its own flag and swaps icon and background to match the new state; the
     * flags are read back by the switch button, onDestroy and the next click.
     */
    private void setupButtons() {
        cutButton = findViewById(R.id.img_cut);
        videoToggleButton = findViewById(R.id.img_ShowVideo);
        micButton = findViewById(R.id.img_mic);

        cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hang-up uses the back path so that an ad loaded by then is shown before the
                // activity closes.
                onBackPressed();
            }
        });

        videoToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning video off stops the preview but keeps the camera open, so turning it on
                // again only restarts the preview.
                if (MessengerDesignActivity.this.videoOn) {
                    videoToggleButton.setImageResource(R.drawable.fb_videooff);
                    videoToggleButton.setBackground(getResources().getDrawable(R.drawable.circle_white_trans));
                    MessengerDesignActivity.this.videoOn = false;
                    if (MessengerDesignActivity.this.camera != null) {
                        MessengerDesignActivity.this.camera.stopPreview();
                    }
                    MessengerDesignActivity.this.blurPreviewLayout.setVisibility(View.VISIBLE);
                } else {
                    videoToggleButton.setImageResource(R.drawable.fb_videoicon);
                    videoToggleButton.setBackground(getResources().getDrawable(R.drawable.white_round));
                    videoToggleButton.setColorFilter(ContextCompat.getColor(MessengerDesignActivity.this, R.color.full_white), PorterDuff.Mode.SRC_IN);
                    if (MessengerDesignActivity.this.camera != null) {
                        MessengerDesignActivity.this.camera.startPreview();
                    }
                    MessengerDesignActivity.this.blurPreviewLayout.setVisibility(View.GONE);
                    MessengerDesignActivity.this.videoOn = true;
                }
            }
        });

        // The mic toggle sets the music stream volume: index 0 silences it and the level it had
        // before restores it. Flag 0 shows no volume UI.
        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MessengerDesignActivity.this.micOn) {
                    micButton.setImageResource(R.drawable.fb_micoff);
                    micButton.setBackground(getResources().getDrawable(R.drawable.circle_white_trans));
                    MessengerDesignActivity.this.micOn = false;
                    // The level is read at each mute, so unmuting returns to whatever was set
                    // then: a level of 7 is saved, the stream drops to 0, and the next click sets
                    // 7 again.
                    musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                } else {
                    micButton.setImageResource(R.drawable.fb_micicon);
                    micButton.setBackground(getResources().getDrawable(R.drawable.white_round));
                    micButton.setColorFilter(ContextCompat.getColor(MessengerDesignActivity.this, R.color.full_white), PorterDuff.Mode.SRC_IN);
                    MessengerDesignActivity.this.micOn = true;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
                }
            }
        });

    }

    /**
     * Tries the front-facing cameras in turn and returns the first one that opens. Returns null
     * when none exists or every open throws. Leaves frontCamera unchanged.
     */
    private Camera openFrontCamera() {
        int cameraCount = 0;
        Camera cam = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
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
     * A null camera makes this do nothing, so calling it again after onPause or switchCamera does
     * no harm. After it, camera is null until something reopens it.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();

            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }


    // Opens the camera facing the other way from the current one
    public void openCamera() {
        // When no camera faces the other way, or it fails to open, this returns early; after
        // switchCamera's release that leaves camera null.
        int cameraID;
        if (frontCamera) {
            cameraID = findBackCameraId();
            if (cameraID < 0) {
                return;
            }
        } else {
            cameraID = findFrontCameraId();
            if (cameraID < 0) {
                return;
            }
        }

        try {
            camera = Camera.open(cameraID);
        } catch (RuntimeException e) {
            Log.e("MessengerDesignActivity", "Camera failed to open: " + e.getLocalizedMessage());
            return;
        }
        // restartPreview hands the new camera to the CameraPreview that setupCameraPreview built,
        // so this must not run before that method.
        camera.setDisplayOrientation(90);
        createPictureCallback();
        cameraPreview.restartPreview(camera);

    }

    /**
     * Null until onCreate calls loadInterstitialAd; onBackPressed tests it before use.
     */
    InterstitialAd fbInterstitialAd;
    /**
     * Starts an asynchronous load of a Facebook Audience Network interstitial whose placement id
     * comes from Prefs, with the app's string resource as default. Nothing is shown here;
     * onBackPressed shows the ad later if it has loaded by then.
     */
    public void loadInterstitialAd() {

        // Instantiate an InterstitialAd object.
        fbInterstitialAd = new InterstitialAd(this, prefs.getStringValue(Prefs.firstInterstitialKey, getString(R.string.FB_INTERSTITIALID)));

        // Set listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A failed load brings in an AppLovin MAX interstitial only when the stored
                // firstAppKey value is "yes" or missing; any other value leaves no ad, and back
                // then closes the screen normally.
                if (prefs.getStringValue(Prefs.firstAppKey , "yes").equals("yes")) {
                    maxInterstitialAd = new MaxInterstitialAd(
                            getString(R.string.applovin_interstitialid), MessengerDesignActivity.this);
                    maxInterstitialAd.setListener(new MaxAdListener() {
                        @Override
                        public void onAdLoaded(MaxAd maxAd) {
                        }

                        @Override
                        public void onAdLoadFailed(String adUnitId, MaxError error) {
                        }

                        @Override
                        public void onAdDisplayed(MaxAd maxAd) {
                        }

                        @Override
                        public void onAdHidden(MaxAd maxAd) {
                            // Closing the fallback ad finishes the screen, as closing the first
                            // one does.
                            finish();
                        }

                        @Override
                        public void onAdClicked(MaxAd maxAd) {
                        }

                        @Override
                        public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
                            // An ad that can't be shown still ends the call.
                            finish();
                        }
                    });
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

    /**
     * Prefers the first network's ad, then the fallback, and only falls back to normal back
     * handling when neither is ready. Once an ad is shown, the activity stays open until that ad's
     * dismiss, hide or display-failure callback calls finish.
     */
    @Override
    public void onBackPressed() {
            if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                fbInterstitialAd.show();
            } else if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
                maxInterstitialAd.showAd();
            } else {
                super.onBackPressed();
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messenger_design);

        prefs = new Prefs(getApplicationContext());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        }

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

//        Camera preview setup
        setupCameraPreview();

//        Buttons Setup
        setupButtons();

//        VideoView Setup
        String videoUrl = "";

        if (prefs.isGroupTypeSelected()) {
            videoIndex = prefs.getGroupNumber(0);
            prefs.setGroupCallCounter(prefs.getGroupCallCounter(0));
            int id = getResources().getIdentifier("video" + (videoIndex + 1), "raw", getPackageName());
            videoUrl = "android.resource://" + getPackageName() + "/" + id;

        } else {
            if (!prefs.getTypeFlag()) {
                videoUrl = prefs.getVideo();
            } else {
                videoIndex = prefs.getGroupNumber(1);
                int id = getResources().getIdentifier("video" + (videoIndex + 1), "raw", getPackageName());
                videoUrl = "android.resource://" + getPackageName() + "/" + id;
            }
        }
        videoView = findViewById(R.id.videoView);
        videoView.setVideoURI(Uri.parse(videoUrl));
        // No MediaController is attached, so the video shows no playback controls.
        videoView.setMediaController(null);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Scale the video so it fills the view without distortion
                float videoProportion = 1.0f * mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
                float screenProportion = 1.0f * videoView.getWidth() / videoView.getHeight();
                // The view is stretched along one axis by the ratio of the two aspect ratios, and
                // whatever overflows lies outside its bounds. A 720x1280 video (0.5625) in a
                // 1080x2160 view (0.5) gives 1.125, so scaleX becomes 1.125; a 720x1440 video
                // (0.5) in a 1080x1920 view (0.5625) gives 0.889, so scaleY becomes 1.125.
                float scaleFactor = videoProportion / screenProportion;
                if (scaleFactor >= 1.0f) {
                    videoView.setScaleX(scaleFactor);
                } else {
                    videoView.setScaleY(1.0f / scaleFactor);
                }
            }
        });

        // Restarting on completion loops the clip for as long as the screen is open.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });

        // Started last, so the ad is loading while the user watches the call.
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
     * Releasing the camera here is what makes camera null, which onResume uses as its signal to
     * reopen one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }

        releaseCamera();

    }

    /**
     * Resumes the video and reopens only the front camera, whichever camera was active before
     * pausing; frontCamera then records the front one.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (videoView != null){
            videoView.start();
        }

        // On first launch setupCameraPreview has already opened a camera, so this branch runs only
        // after onPause has released it or when setup opened none.
        if (camera == null) {
            camera = openFrontCamera();
            if (camera != null) {
                frontCamera = true;
                camera.setDisplayOrientation(90);
                createPictureCallback();
                cameraPreview.restartPreview(camera);

            }
        }

    }

}
