/*
 * Shows the incoming side of a fake video call: it starts SoundService to ring and vibrate, and
 * shows the caller's name and picture from preferences over a live front-camera self-view.
 * Answering stops the ringing, opens the in-call screen for the chosen theme and finishes; ending
 * the call or pressing Back stops the ringing and leaves. The camera is released in onPause and
 * reopened in onResume, and isCallEnded makes a screen resumed after answering close itself.
 */
package com.ralnelor.fakecall.bts.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnelor.fakecall.bts.R;
import com.ralnelor.fakecall.bts.util.AppAssets;
import com.ralnelor.fakecall.bts.util.Prefs;

public class VideoCallActivity extends AppCompatActivity {

    private ImageView answerButton, endCallButton, profileImage;
    private TextView nameTextView;
    private Camera camera;
    private LinearLayout previewContainer;
    private Context context;
    /**
     * Set once the call is answered; onResume then closes the screen through onBackPressed.
     */
    private Boolean isCallEnded = false;
    private Prefs preferences;
    /**
     * Index into the parallel AppAssets.memberNames and memberImages arrays; it must be in range
     * for both.
     */
    private int contactIndex = 0;
    private CameraPreview cameraPreview;
    /**
     * Outside group mode the name comes from preferences, and the picture is either a drawable
     * named in preferences (when getTypeFlag is true) or an image URI; an empty URI string leaves
     * the layout's default picture. In group mode both come from the AppAssets arrays at group
     * number 0. This runs after setupViews and is what assigns preferences.
     */
    private void loadCallerDetails() {
        preferences = new Prefs(getApplicationContext());
        nameTextView = findViewById(R.id.txt_name);
        profileImage = findViewById(R.id.image_details);

        if (!preferences.isGroupTypeSelected()) {
            nameTextView.setText(preferences.getName());
            if (preferences.getTypeFlag()) {
                Drawable drawable = getResources().getDrawable(getResources().getIdentifier(preferences.getImageName(), "drawable", getPackageName()));
                profileImage.setImageDrawable(drawable);
            } else {
                String uriString = preferences.getImageName();
                if (!uriString.equals("")) {
                    profileImage.setImageURI(Uri.parse(uriString));
                }
            }
        } else {
            contactIndex = preferences.getGroupNumber(0);

            nameTextView.setText(AppAssets.memberNames[contactIndex]);
            preferences.getStringValue(Prefs.appTag, "notfound");
            profileImage.setImageResource(AppAssets.memberImages[contactIndex]);
        }
    }
    /**
     * Returns the first front-facing camera that opens, skipping any that throw, or null when none
     * does.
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
                    Log.e("VoiceCallActivity", "Camera failed to open: " + e.getLocalizedMessage());
                }
            }
        }
        return cam;
    }

    /**
     * Setting the field to null lets onResume see that the camera must be reopened.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    private void setupViews() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        camera = openFrontCamera();
        if (camera != null) {
            camera.setDisplayOrientation(90);
        }
        // The preview is added even without a camera, so onResume can give it one that opens later.
        previewContainer = findViewById(R.id.cPreview);
        cameraPreview = new CameraPreview(context, camera);
        previewContainer.addView(cameraPreview);
        answerButton = findViewById(R.id.btnCam);
        endCallButton = findViewById(R.id.btnEndCall);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ringing stops before the next screen starts.
                stopService(new Intent(VideoCallActivity.this, SoundService.class));
                isCallEnded = true;

                // preferences is assigned by loadCallerDetails; a new Prefs is made here if it is
                // still null.
                if (preferences == null) {
                    preferences = new Prefs(VideoCallActivity.this);
                }
                // Themes 0 to 5 pick the WhatsApp, Skype, Messenger, Duo, Hike and Snapchat
                // designs in that order, and any other value falls back to WhatsApp. E.g. theme 5
                // opens SnapchatDesignActivity.
                int callTheme = preferences.getTheme();
                Intent callIntent = callTheme == 0 ? new Intent(getApplicationContext(), WhatsAppDesignActivity.class) : callTheme == 1 ? new Intent(getApplicationContext(), SkypeDesignActivity.class) :
                                                                    callTheme == 2 ? new Intent(getApplicationContext(), MessengerDesignActivity.class) :
                                                                            callTheme == 3 ? new Intent(getApplicationContext(), DuoDesignActivity.class) :
                                                                                    callTheme == 4 ? new Intent(getApplicationContext(), HikeDesignActivity.class) :
                                                                                            callTheme == 5 ? new Intent(getApplicationContext(), SnapchatDesignActivity.class) :
                                                                                                                                                  new Intent(getApplicationContext(), WhatsAppDesignActivity.class);

                startActivity(callIntent);
                // Finishing removes this screen from the back stack, so Back from the call screen
                // does not return here.
                finish();
            }
        });
        endCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (camera != null) {
            camera.startPreview();
        }
    }

    @Override
    public void onBackPressed() {
        // Each exit path, including the end button and a resume after answering, stops the ringing
        // service here before the default Back handling finishes the activity.
        stopService(new Intent(VideoCallActivity.this, SoundService.class));
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call);
        if (savedInstanceState == null) {
            if (getIntent().getExtras() != null) {
                getIntent().removeExtra("IsBroadcasted");
            }
        }
        // Ringing starts as soon as the screen is created and lasts until stopService is called in
        // the answer handler or in onBackPressed.
        startService(new Intent(VideoCallActivity.this, SoundService.class));
        setupViews();
        loadCallerDetails();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isCallEnded) {
            onBackPressed();
        }
        // Reopens the front camera after onPause released it, or retries when it failed to open in
        // setupViews; the first onResume after a successful setupViews finds a camera and does
        // nothing.
        if (camera == null) {
            camera = openFrontCamera();
            if (camera != null) {
                camera.setDisplayOrientation(90);
                cameraPreview.restartPreview(camera);
            }
        }
    }
}
