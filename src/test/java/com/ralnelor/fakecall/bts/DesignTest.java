/*
 * Runs each call design activity through the same checks: which video plays in each call mode,
 * switching cameras with two, one or a busy camera, the preview toggle, the mic mute that must
 * restore media volume, and hanging up. setUp puts Prefs into member mode with member 2. Each loop
 * builds a fresh activity per design, and assertion messages carry the class so a failure names
 * the design.
 */
package com.ralnelor.fakecall.bts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.ralnelor.fakecall.bts.activities.DuoDesignActivity;
import com.ralnelor.fakecall.bts.activities.HikeDesignActivity;
import com.ralnelor.fakecall.bts.activities.MessengerDesignActivity;
import com.ralnelor.fakecall.bts.activities.SkypeDesignActivity;
import com.ralnelor.fakecall.bts.activities.SnapchatDesignActivity;
import com.ralnelor.fakecall.bts.activities.WhatsAppDesignActivity;
import com.ralnelor.fakecall.bts.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** The six call designs, each with its own mic icons (on, off). */
@RunWith(RobolectricTestRunner.class)
public class DesignTest {
    /**
     * Each row holds the activity class, its mic-on drawable and its mic-off drawable. The mic
     * test reads indexes 1 and 2.
     */
    private static final Object[][] DESIGNS = {
            {WhatsAppDesignActivity.class, R.drawable.ic_mic_on, R.drawable.ic_mic_off},
            {SkypeDesignActivity.class, R.drawable.skype_mic_icon, R.drawable.skype_micoff},
            {MessengerDesignActivity.class, R.drawable.fb_micicon, R.drawable.fb_micoff},
            {DuoDesignActivity.class, R.drawable.ic_mic_on, R.drawable.ic_mic_off},
            {HikeDesignActivity.class, R.drawable.hike_mic_icon, R.drawable.hike_mikeoff},
            {SnapchatDesignActivity.class, R.drawable.fb_micicon, R.drawable.fb_micoff},
    };

    private Application app;
    private Prefs prefs;

    @Before
    public void setUp() {
        app = Device.phone();
        prefs = new Prefs(app);
        // Every test starts in member mode with member 2, so a design has a video to play while it
        // is set up.
        prefs.setGroupTypeSelected(true);
        prefs.setGroupNumber(2);
    }

    /**
     * The unchecked cast holds because column 0 of DESIGNS always holds an Activity class.
     * Returning the controller lets tests pause, resume and destroy the activity.
     */
    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> call(Object design) {
        return Robolectric.buildActivity((Class<? extends Activity>) design).setup();
    }

    private static Activity open(Object design) {
        return call(design).get();
    }

    /** A camera that another app holds: opening it throws, as on a phone. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * busy is static and -1 matches no camera id, so every open succeeds. Tests set it to 0 or
         * 1 to make that id fail and must put it back to -1.
         */
        static int busy = -1;

        @Implementation
        protected static Camera open(int cameraId) {
            if (cameraId == busy) {
                // Throws the way Camera.open does when another app holds the camera, so the
                // activity's own handling is what gets tested.
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }
    }

    private static String video(Activity design) {
        return shadowOf((VideoView) design.findViewById(R.id.videoView)).getVideoURIString();
    }

    private String raw(int number) {
        // Builds the android.resource URI from the id of raw resource "video" + number. For
        // example, raw(3) ends with the numeric id of video3.
        return "android.resource://" + app.getPackageName() + "/"
                + app.getResources().getIdentifier("video" + number, "raw", app.getPackageName());
    }

    @Test
    public void eachDesignPlaysTheCallersVideo() {
        for (Object[] design : DESIGNS) {
            // The flags are set again here because the previous design's last case left both of
            // them off.
            prefs.setGroupTypeSelected(true);
            prefs.setGroupNumber(2);
            // In member mode, member 2 plays raw video3. With the type flag on, member 5 plays
            // video6, so member n plays video n+1. With both flags off, the design plays the path
            // saved with setVideo.
            assertEquals(design[0].toString(), raw(3), video(open(design[0])));

            prefs.setGroupTypeSelected(false);
            prefs.setTypeFlag(true);
            prefs.setGroupNumber(5);
            assertEquals(design[0].toString(), raw(6), video(open(design[0])));

            prefs.setTypeFlag(false);
            prefs.setVideo("/storage/emulated/0/DCIM/call.mp4");
            assertEquals(design[0].toString(), "/storage/emulated/0/DCIM/call.mp4", video(open(design[0])));
        }
    }

    @Test
    public void switchChangesCamerasWhenThereAreTwo() {
        for (Object[] design : DESIGNS) {
            Activity call = open(design[0]);
            // A call opens camera 1, the front one as Device.phone sets it up, and each switch
            // toggles between 1 and 0.
            assertEquals(1, ShadowCamera.getLastOpenedCameraId());
            call.findViewById(R.id.img_switch).performClick();
            assertEquals(design[0].toString(), 0, ShadowCamera.getLastOpenedCameraId());
            call.findViewById(R.id.img_switch).performClick();
            assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        }
    }

    @Test
    public void switchKeepsTheOnlyCamera() {
        // Leaves a single camera, id 0, facing front.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        for (Object[] design : DESIGNS) {
            Activity call = open(design[0]);
            call.findViewById(R.id.img_switch).performClick();
            assertEquals(0, ShadowCamera.getLastOpenedCameraId());
            // With one camera, a switch keeps id 0, and the preview container still holds exactly
            // one child, so switching adds no second preview.
            assertTrue(((android.view.ViewGroup) call.findViewById(R.id.cPreviewHiger)).getChildCount() == 1);
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aBusyCameraLeavesTheCallOnAndASwitchAfterResumeGoesToTheBack() {
        for (Object[] design : DESIGNS) {
            // With camera 1 busy, the activity still sets up. Two taps on the video button leave
            // the blur cover hidden, so the call stays usable without a preview.
            BusyCamera.busy = 1;
            ActivityController<? extends Activity> controller = call(design[0]);
            Activity call = controller.get();
            call.findViewById(R.id.img_ShowVideo).performClick();
            call.findViewById(R.id.img_ShowVideo).performClick();
            assertEquals(design[0].toString(), View.GONE, call.findViewById(R.id.blurPrevie).getVisibility());

            BusyCamera.busy = -1;
            // After pause and resume with no camera busy, the preview reopens camera 1.
            controller.pause().resume();
            assertEquals(1, ShadowCamera.getLastOpenedCameraId());
            BusyCamera.busy = 0;
            // This switch tries camera 0 while it is busy and fails, yet the next switch lands on
            // 1 and the one after that on 0. The failed attempt still flips the chosen camera.
            call.findViewById(R.id.img_switch).performClick();
            BusyCamera.busy = -1;
            call.findViewById(R.id.img_switch).performClick();
            assertEquals(design[0].toString(), 1, ShadowCamera.getLastOpenedCameraId());
            call.findViewById(R.id.img_switch).performClick();
            assertEquals(design[0].toString(), 0, ShadowCamera.getLastOpenedCameraId());
        }
    }

    @Test
    public void videoButtonHidesAndShowsThePreview() {
        for (Object[] design : DESIGNS) {
            Activity call = open(design[0]);
            View blur = call.findViewById(R.id.blurPrevie);
            // The first tap shows the blur cover over the preview, and the second hides it again.
            call.findViewById(R.id.img_ShowVideo).performClick();
            assertEquals(design[0].toString(), View.VISIBLE, blur.getVisibility());
            call.findViewById(R.id.img_ShowVideo).performClick();
            assertEquals(View.GONE, blur.getVisibility());
        }
    }

    @Test
    public void micButtonMutesAndRestoresTheMediaVolumeAlsoWhenTheCallEndsMuted() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Media volume 6 is the level that unmuting and ending the call must bring back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        for (Object[] design : DESIGNS) {
            ActivityController<? extends Activity> controller = call(design[0]);
            ImageView mic = controller.get().findViewById(R.id.img_mic);
            mic.performClick();
            // Muting sets the music stream to 0 and shows the design's mic-off icon. Unmuting
            // restores 6 and the mic-on icon.
            assertEquals(design[0].toString(), 0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            assertEquals((int) (Integer) design[2], VideoCallTest.drawableOf(mic));
            mic.performClick();
            assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            assertEquals((int) (Integer) design[1], VideoCallTest.drawableOf(mic));
            // Mutes a third time, then hangs up and destroys the activity. The volume is back to 6
            // afterwards, so ending the call muted does not leave the phone silent.
            mic.performClick();
            controller.get().findViewById(R.id.img_cut).performClick();
            controller.destroy();
            assertEquals(design[0].toString(), 6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    @Test
    public void hangUpClosesTheCallAndSkypesVolumeIsDisabled() {
        for (Object[] design : DESIGNS) {
            Activity call = open(design[0]);
            call.findViewById(R.id.img_cut).performClick();
            assertTrue(design[0].toString(), call.isFinishing());
        }
        Activity skype = open(SkypeDesignActivity.class);
        // This design's volume button only shows a "Disable" toast.
        skype.findViewById(R.id.skype_volume).performClick();
        assertEquals("Disable", ShadowToast.getTextOfLatestToast());
    }
}
