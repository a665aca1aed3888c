/*
 * Robolectric tests of the video-call path. Tapping a member or card opens a ringing screen that
 * starts SoundService, shows a caller picked from Prefs and previews a camera. Declining stops the
 * ring and closes the screen; answering does the same and also opens a design activity chosen by
 * the stored theme. Tests also cover the members gallery and the theme picker, which write the
 * Prefs that later calls read. Because each activity reads Prefs when it is built, every test
 * writes Prefs before it builds one. The static helpers drawableOf and pictureFile are shared with
 * VoiceCallTest.
 */
package com.ralnelor.fakecall.bts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnelor.fakecall.bts.activities.BTSGroupsActivity;
import com.ralnelor.fakecall.bts.activities.CallThemeActivity;
import com.ralnelor.fakecall.bts.activities.CameraPreview;
import com.ralnelor.fakecall.bts.activities.DuoDesignActivity;
import com.ralnelor.fakecall.bts.activities.HikeDesignActivity;
import com.ralnelor.fakecall.bts.activities.MainActivity;
import com.ralnelor.fakecall.bts.activities.MessengerDesignActivity;
import com.ralnelor.fakecall.bts.activities.SkypeDesignActivity;
import com.ralnelor.fakecall.bts.activities.SnapchatDesignActivity;
import com.ralnelor.fakecall.bts.activities.SoundService;
import com.ralnelor.fakecall.bts.activities.VideoCallActivity;
import com.ralnelor.fakecall.bts.activities.WhatsAppDesignActivity;
import com.ralnelor.fakecall.bts.util.AppAssets;
import com.ralnelor.fakecall.bts.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    /**
     * Comes from Device.phone() in setUp, so every test starts from that fresh setup.
     */
    private Application app;
    /**
     * Built on the same Application that the activities run in. Values written here before an
     * activity is built are what that activity shows.
     */
    private Prefs prefs;

    @Before
    public void setUp() {
        app = Device.phone();
        prefs = new Prefs(app);
    }

    /**
     * Runs the full setup lifecycle on a new VideoCallActivity, so the Prefs in effect at the
     * moment of the call decide what it displays.
     */
    private VideoCallActivity call() {
        return Robolectric.buildActivity(VideoCallActivity.class).setup().get();
    }

    /**
     * Returns the resource id that the image's current drawable was created from. A drawable
     * decoded from a file has no such id, so file pictures are only checked for being non-null.
     */
    static int drawableOf(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** A picture file, as the gallery gives one. */
    static String pictureFile() throws Exception {
        // createTempFile already makes an empty file, so the copy needs REPLACE_EXISTING. Without
        // it, Files.copy throws FileAlreadyExistsException. The result is a real PNG path outside
        // the resources, as a gallery pick would give.
        File file = File.createTempFile("picture", ".png");
        Files.copy(Paths.get("src/main/res/drawable/icon.png"), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return file.getAbsolutePath();
    }

    @Test
    public void incomingMemberCallRingsShowsTheMemberAndPreviewsTheFrontCamera() {
        MainActivity home = Device.launch(MainActivity.class).get();
        Device.settle();
        ((RecyclerView) home.findViewById(R.id.listView)).findViewHolderForAdapterPosition(2).itemView.performClick();
        VideoCallActivity activity = Device.next(home, VideoCallActivity.class);
        assertEquals(SoundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(AppAssets.memberNames[2], ((TextView) activity.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(AppAssets.memberImages[2], drawableOf(activity.findViewById(R.id.image_details)));
        // The opened camera must be id 1, and its CameraPreview must be the first child of
        // cPreview.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.cPreview)).getChildAt(0) instanceof CameraPreview);
    }

    @Test
    public void randomAndContactCallersShowTheStoredNameAndPicture() throws Exception {
        // Group mode is turned off and the type flag is set, so the stored image name is read as a
        // drawable name: "btsgroup" must resolve to R.drawable.btsgroup.
        prefs.setGroupTypeSelected(false);
        prefs.setTypeFlag(true);
        prefs.setImageName("btsgroup");
        prefs.setName("BTS");
        VideoCallActivity activity = call();
        assertEquals("BTS", ((TextView) activity.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(R.drawable.btsgroup, drawableOf(activity.findViewById(R.id.image_details)));

        // With the flag cleared, the image name is taken as a file path instead.
        prefs.setTypeFlag(false);
        prefs.setImageName(pictureFile());
        prefs.setName("Ann");
        activity = call();
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.txt_name)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.image_details)).getDrawable());
    }

    @Test
    public void soundServiceRingsOnLoopAndVibratesUntilStopped() {
        android.media.MediaPlayer[] created = new android.media.MediaPlayer[1];
        // SoundService keeps its player to itself, so the create listener captures it. The
        // one-element array lets the lambda assign to it.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created[0] = mediaPlayer);
        ServiceController<SoundService> ring = Robolectric.buildService(SoundService.class).create().startCommand(0, 1);
        ShadowMediaPlayer player = shadowOf(created[0]);
        // The ring's source must be the system's default ringtone URI, and it must loop and
        // already be started.
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(app,
                android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_RINGTONE)), player.getDataSource());
        assertTrue(created[0].isLooping());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        ring.destroy();
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        // END after destroy shows that the player was released, not just stopped.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());

        // addException makes setting that same source throw IOException. The second run checks
        // that vibration still starts and stops when the ringtone cannot load.
        ShadowMediaPlayer.addException(player.getDataSource(), new java.io.IOException("no default ringtone"));
        ring = Robolectric.buildService(SoundService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        ring.destroy();
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    @Config(shadows = DesignTest.BusyCamera.class)
    public void aFrontCameraBusyAtTheStartIsPreviewedOnceItOpensOnResume() {
        // The busy field is 1 only while setup runs and -1 before the pause and resume. The
        // preview can therefore only come from the camera being opened again in onResume.
        DesignTest.BusyCamera.busy = 1;
        ActivityController<VideoCallActivity> ringing = Robolectric.buildActivity(VideoCallActivity.class).setup();
        DesignTest.BusyCamera.busy = -1;
        ringing.pause().resume();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(((android.view.ViewGroup) ringing.get().findViewById(R.id.cPreview)).getChildAt(0) instanceof CameraPreview);
    }

    @Test
    public void declineStopsTheRingingAndCloses() {
        VideoCallActivity activity = call();
        activity.findViewById(R.id.btnEndCall).performClick();
        assertEquals(SoundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answerOpensTheChosenThemesDesign() {
        // The index is the stored theme number. Themes 0 and 6 both open WhatsAppDesignActivity,
        // and theme 3 opens DuoDesignActivity, which the picker test below relies on.
        Class<?>[] designs = {WhatsAppDesignActivity.class, SkypeDesignActivity.class, MessengerDesignActivity.class,
                DuoDesignActivity.class, HikeDesignActivity.class, SnapchatDesignActivity.class, WhatsAppDesignActivity.class};
        for (int theme = 0; theme < designs.length; theme++) {
            prefs.setTheme(theme);
            VideoCallActivity activity = call();
            activity.findViewById(R.id.btnCam).performClick();
            // Each pass builds a new activity and takes one item from the stopped-service and
            // started-activity queues, so a pass only sees its own answer.
            assertEquals(SoundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            assertEquals(designs[theme].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void membersGalleryTapShowsLoadingThenCallsThatMember() {
        MainActivity home = Device.launch(MainActivity.class).get();
        home.findViewById(R.id.relative_btsgroup).performClick();
        BTSGroupsActivity activity = Device.next(home, BTSGroupsActivity.class);
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // Seven members are listed. Tapping position 4 must store group mode and number 4 at once,
        // while the loading dialog is still showing.
        assertEquals(7, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        androidx.appcompat.app.AlertDialog loading = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Loading Ad...", ((TextView) loading.findViewById(android.R.id.message)).getText().toString());
        assertTrue(prefs.isGroupTypeSelected());
        // The default of -1 makes a number that was never written fail the check, rather than
        // match a default of 0.
        assertEquals(4, prefs.getGroupNumber(-1));
        // Running the pending main-thread work dismisses the dialog and only then starts the call.
        Device.idle();
        assertFalse(loading.isShowing());
        assertEquals(VideoCallActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void themeTapSavesAndMarksTheThemeAndTheNextAnswerOpensIt() {
        MainActivity home = Device.launch(MainActivity.class).get();
        // The menu item is passed straight to the listener instead of opening the drawer and
        // tapping it.
        home.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView) home.findViewById(R.id.navigationvieww))
                .getMenu().findItem(R.id.nav_theme));
        CallThemeActivity activity = Device.next(home, CallThemeActivity.class);
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        assertEquals(6, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        Device.idle();
        // measure(0, 0) gives UNSPECIFIED specs on both axes. The layout pass that follows rebinds
        // the visible holders, so their backgrounds reflect the saved theme.
        grid.measure(0, 0);
        grid.layout(0, 0, 320, 800);
        assertEquals(3, prefs.getTheme());
        // Only the chosen theme gets a ColorDrawable background; the others have none.
        assertTrue(grid.findViewHolderForAdapterPosition(3).itemView.getBackground() instanceof ColorDrawable);
        assertEquals(null, grid.findViewHolderForAdapterPosition(0).itemView.getBackground());
        home.findViewById(R.id.card_video_call).performClick();
        VideoCallActivity call = Device.next(home, VideoCallActivity.class);
        call.findViewById(R.id.btnCam).performClick();
        // Theme 3 was saved, so answering must open DuoDesignActivity, matching designs[3].
        Device.next(call, DuoDesignActivity.class);
    }
}
