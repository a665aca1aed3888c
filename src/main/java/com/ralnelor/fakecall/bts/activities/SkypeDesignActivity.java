/*
 * Plays a looping video full-screen over a live camera preview, with buttons to hide the preview,
 * mute the media stream, switch cameras, hang up, and a volume button that only shows a toast.
 * onCreate looks up the blur layout, runs setupCameraPreview and setupButtons, picks the video
 * from Prefs and starts loading an interstitial ad. The camera field is shared by every path:
 * setup and onResume open the front camera, switchCamera closes it and openCamera opens the one
 * facing the other way, and onPause releases it. Hanging up goes through onBackPressed, which
 * shows a loaded ad first, and its dismissal finishes the activity.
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
import android.widget.Toast;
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

public class SkypeDesignActivity extends AppCompatActivity {

    private Context context;

    private VideoView videoView;

    //camera-------
    private boolean frontCamera = false;
    /**
     * The open Camera, or null when none is open; releaseCamera nulls it so that onResume knows it
     * has to reopen one.
     */
    private Camera camera;

    //Mute unmute and video on off---
    private Boolean micOn = true;
    /**
     * While false the preview is stopped, the blur layout is shown and the switch button is
     * ignored.
     */
    private Boolean videoOn = true;

    private LinearLayout imagePreviewContainer, blurPreviewLayout;
    /**
     * Hosts the preview on API 26 and up; imagePreviewContainer is used on older versions.
     */
    private LinearLayout higherPreviewContainer;
    /**
     * Zero-based clip number mapped to the raw resource "video" plus index + 1, so 1 picks video2.
     */
    private int videoIndex = 0;
    private Prefs prefs;
    private AudioManager audioManager;
    /**
     * Media-stream level captured at each mute; unmute and onDestroy write it back, and it is 0
     * before any mute.
     */
    private int musicVolume;
    /**
     * Created only in the first ad's error callback, so it stays null while that ad loads
     * normally.
     */
    private MaxInterstitialAd maxInterstitialAd;
    private CameraPreview cameraPreview;


    private ImageView cutButton, videoToggleButton, micButton, switchCameraButton, volumeButton;

    /**
     * On a single-camera device this keeps the current camera. Otherwise it releases the open one
     * first, which leaves camera null, so openCamera decides the new direction from frontCamera
     * alone.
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
     * First back-facing index or -1 if none; a match sets frontCamera false before openCamera has
     * tried to open it.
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
     * First front-facing index or -1 if none; a match sets frontCamera true before any open
     * attempt.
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
     * blurPreviewLayout is not looked up here, because onCreate does that before calling this. If
     * no front camera opens, setDisplayOrientation on null throws and the catch logs it, and
     * CameraPreview gets null. With back camera 0 and front camera 1, openFrontCamera opens 1,
     * then switchCamera releases it and, with frontCamera still false, openCamera reopens front
     * camera 1 and sets frontCamera true.
     */
    private void setupCameraPreview() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = this;

        try {
            camera = openFrontCamera();
            // All cameras get the same fixed 90-degree rotation.
            camera.setDisplayOrientation(90);
        } catch (Exception e) {
            e.printStackTrace();
        }

        imagePreviewContainer = findViewById(R.id.image_preview);

        higherPreviewContainer = findViewById(R.id.cPreviewHiger);
        cameraPreview = new CameraPreview(context, camera);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            higherPreviewContainer.addView((View) cameraPreview);
        } else {
            imagePreviewContainer.addView((View) cameraPreview);
        }
        switchCameraButton = findViewById(R.id.img_switch);
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SkypeDesignActivity.this.videoOn) {
                    SkypeDesignActivity.this.switchCamera();
                }
            }
        });

        // Skipped when the open above failed.
        if (camera != null) {
            camera.startPreview();
        }

        switchCamera();

    }

    /**
     * Each toggle flips its flag and swaps its icon; the flags are read again by the switch
     * button, onDestroy and the next click.
     */
    private void setupButtons() {

        cutButton = findViewById(R.id.img_cut);
        videoToggleButton = findViewById(R.id.img_ShowVideo);
        micButton = findViewById(R.id.img_mic);
        volumeButton = findViewById(R.id.skype_volume);

        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The volume button does nothing but show a short "Disable" message.
                Toast.makeText(context, "Disable", Toast.LENGTH_SHORT).show();
            }
        });


        cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hang-up goes through onBackPressed, so an ad loaded by then appears before the
                // screen closes.
                onBackPressed();
            }
        });

        videoToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning video off only stops the preview; the camera stays open and the next
                // click restarts the preview on it.
                if (SkypeDesignActivity.this.videoOn) {
                    videoToggleButton.setImageResource(R.drawable.skype_videooff);
                    SkypeDesignActivity.this.videoOn = false;
                    if (camera != null) {
                        camera.stopPreview();
                    }
                    // Relies on onCreate having found blurPreviewLayout before the buttons can be
                    // clicked.
                    blurPreviewLayout.setVisibility(View.VISIBLE);
                } else {
                    videoToggleButton.setImageResource(R.drawable.skype_video_icon);
                    SkypeDesignActivity.this.videoOn = true;
                    if (camera != null) {
                        camera.startPreview();
                    }
                    blurPreviewLayout.setVisibility(View.GONE);
                    SkypeDesignActivity.this.videoOn = true;
                }
            }
        });

        // The mic toggle sets music stream volume to index 0 or back to the level it had, with
        // flag 0 so no volume UI appears.
        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SkypeDesignActivity.this.micOn) {
                    micButton.setImageResource(R.drawable.skype_micoff);
                    SkypeDesignActivity.this.micOn = false;
                    // Read fresh at each mute: a level of 5 is saved, the stream goes to 0, and
                    // unmuting sets 5 again.
                    musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                } else {
                    micButton.setImageResource(R.drawable.skype_mic_icon);
                    SkypeDesignActivity.this.micOn = true;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
                }
            }
        });

    }


    /**
     * Tries the front-facing cameras in turn and returns the first one that opens, or null. Leaves
     * frontCamera unchanged.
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
     * With camera already null this does nothing, so repeated calls from onPause and switchCamera
     * do no harm.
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
        // When no camera faces the other way, or it fails to open, this returns early, leaving
        // camera null after switchCamera's release.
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
            Log.e("SkypeDesignActivity", "Camera failed to open: " + e.getLocalizedMessage());
            return;
        }
        // restartPreview passes the new camera to the CameraPreview built in setupCameraPreview,
        // so this needs that method to have run first.
        camera.setDisplayOrientation(90);
        createPictureCallback();
        cameraPreview.restartPreview(camera);

    }

    /**
     * Null until onCreate calls loadInterstitialAd; onBackPressed checks it before use.
     */
    private InterstitialAd fbInterstitialAd;
    /**
     * Begins an asynchronous Facebook Audience Network interstitial load with a placement id from
     * Prefs, defaulting to the string resource. The ad is only shown later, from onBackPressed, if
     * it has loaded.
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
                // The AppLovin MAX fallback is loaded only when the stored firstAppKey value is
                // "yes" or unset; any other value leaves no ad, so back closes normally.
                if (prefs.getStringValue(Prefs.firstAppKey , "yes").equals("yes")) {
                    maxInterstitialAd = new MaxInterstitialAd(
                            getString(R.string.applovin_interstitialid), SkypeDesignActivity.this);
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
                            // Closing the fallback ad ends the screen just like closing the first
                            // ad.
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
     * Tries the first network's ad, then the fallback, and only uses normal back handling when
     * neither is ready. A shown ad keeps the activity open until its dismiss, hide or
     * display-failure callback calls finish.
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
        setContentView(R.layout.activity_skype_design);

        prefs = new Prefs(getApplicationContext());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        }


        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Looked up before setupButtons, whose video toggle shows and hides this layout.
        blurPreviewLayout = findViewById(R.id.blurPrevie);

//       Camera preview setup
        setupCameraPreview();

//        Buttons Setup
        setupButtons();

//        VideoView Setup
        String videoUrl = "";
        if (prefs.isGroupTypeSelected()) {
            videoIndex = prefs.getGroupNumber(0);
            prefs.setGroupCallCounter(prefs.getGroupCallCounter(0));
            int id = getResources().getIdentifier("video" + (videoIndex +1), "raw", getPackageName());
            videoUrl = "android.resource://" + getPackageName() + "/" + id;

        } else {
            if (!prefs.getTypeFlag()) {
                videoUrl = prefs.getVideo();
            } else {
                videoIndex = prefs.getGroupNumber(1);
                int id = getResources().getIdentifier("video" + (videoIndex +1), "raw", getPackageName());
                videoUrl = "android.resource://" + getPackageName() + "/" + id;
            }
        }
        videoView = findViewById(R.id.videoView);
        videoView.setVideoURI(Uri.parse(videoUrl));
        // With no MediaController the video shows no playback controls.
        videoView.setMediaController(null);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Scale the video so it fills the view without distortion
                float videoProportion = 1.0f * mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
                float screenProportion = 1.0f * videoView.getWidth() / videoView.getHeight();
                // One axis is stretched by the ratio of aspect ratios and the overflow falls
                // outside the view. A 720x1280 video (0.5625) in a 1080x2160 view (0.5) gives
                // 1.125, applied to scaleX; a 720x1440 video (0.5) in a 1080x1920 view (0.5625)
                // gives 0.889, so scaleY becomes 1.125.
                float scaleFactor = videoProportion / screenProportion;
                if (scaleFactor >= 1.0f) {
                    videoView.setScaleX(scaleFactor);
                } else {
                    videoView.setScaleY(1.0f / scaleFactor);
                }
            }
        });

        // Restarting on completion keeps the clip looping.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });

        // Loading starts last and runs while the video plays.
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
     * Releasing the camera nulls the field, and that null is what onResume checks before
     * reopening.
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
     * Reopens only the front camera, whichever camera was active before; frontCamera then records
     * the front one.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (videoView != null){
            videoView.start();
        }

        String status;
        // At first launch setup has already opened a camera, so this runs only after onPause
        // released it or when setup opened none.
        if (camera == null) {
            camera = openFrontCamera();
            if (camera != null) {
                frontCamera = true;
                camera.setDisplayOrientation(90);
                createPictureCallback();
                cameraPreview.restartPreview(camera);

            }
            status = "null";
        } else {
            status = "no null";
        }
        // Logs "null" when the camera had to be reopened and "no null" when one was still open.
        Log.d("nu",status);
    }


}
