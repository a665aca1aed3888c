/*
 * Robolectric tests of the voice-call screen. It starts SoundService while ringing and shows a
 * caller whose picture comes from a member, a named drawable or a stored file. Answering stops the
 * ring and plays a looping raw clip while an mm:ss counter runs until the call ends on its own.
 * Mute toggles the media volume; the remaining keys only show a toast. Ending before or after
 * answering, and leaving an answered call, each close the screen.
 */
package com.ralnelor.fakecall.bts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelor.fakecall.bts.activities.MainActivity;
import com.ralnelor.fakecall.bts.activities.SoundService;
import com.ralnelor.fakecall.bts.activities.VoiceCallActivity;
import com.ralnelor.fakecall.bts.util.AppAssets;
import com.ralnelor.fakecall.bts.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {
    private Application app;
    private Prefs prefs;

    @Before
    public void setUp() {
        app = Device.phone();
        prefs = new Prefs(app);
    }

    /**
     * The controller is returned rather than the activity, so tests can pause, resume and destroy
     * the call.
     */
    private ActivityController<VoiceCallActivity> call() {
        return Robolectric.buildActivity(VoiceCallActivity.class).setup();
    }

    private static String text(VoiceCallActivity call, int id) {
        return ((TextView) call.findViewById(id)).getText().toString();
    }

    @Test
    public void voiceCardRingsTheBtsCallerAndAnswerCountsUpWithTheCallAudio() throws Exception {
        MainActivity home = Device.launch(MainActivity.class).get();
        home.findViewById(R.id.card_call).performClick();
        assertEquals(VoiceCallActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        MediaPlayer[] created = new MediaPlayer[1];
        // The listener is set after home launches, so created[0] holds the last player made once
        // the call screen exists.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);

        VoiceCallActivity call = call().get();
        assertEquals(SoundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("BTS", text(call, R.id.txt_name));
        assertEquals(View.GONE, call.findViewById(R.id.record_linear).getVisibility());

        call.findViewById(R.id.btnCam).performClick();
        MediaPlayer answered = created[0];
        // A second answer tap must not make another player: the same instance is still the last
        // one created.
        call.findViewById(R.id.btnCam).performClick();
        assertEquals(answered, created[0]);
        assertEquals(SoundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, call.findViewById(R.id.record_linear).getVisibility());
        assertEquals(View.VISIBLE, call.findViewById(R.id.txt_count).getVisibility());
        assertTrue(created[0].isLooping());
        assertTrue(created[0].isPlaying());
        assertEquals(app.getResources().getIdentifier("voice_call", "raw", app.getPackageName()),
                shadowOf(created[0]).getSourceResId());
        // idleFor advances the main looper's clock. 1 s shows "00:01", and 74 s more gives 75 s,
        // which shows "01:15". Three more minutes (255 s in all) must end the call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01", text(call, R.id.txt_count));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(74));
        assertEquals("01:15", text(call, R.id.txt_count));
        assertFalse(call.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertTrue(call.isFinishing());
    }

    @Test
    public void pictureComesFromTheMemberTheNamedDrawableOrTheStoredFile() throws Exception {
        // Group mode uses the member picture, type flag set uses a named drawable, and otherwise a
        // file path is used. An empty path yields no drawable at all.
        prefs.setGroupTypeSelected(true);
        prefs.setGroupNumber(1);
        assertEquals(AppAssets.memberImages[1], VideoCallTest.drawableOf(call().get().findViewById(R.id.image_details)));

        prefs.setGroupTypeSelected(false);
        prefs.setTypeFlag(true);
        prefs.setImageName("btsgroup");
        assertEquals(R.drawable.btsgroup, VideoCallTest.drawableOf(call().get().findViewById(R.id.image_details)));

        prefs.setTypeFlag(false);
        prefs.setImageName(VideoCallTest.pictureFile());
        assertNotNull(((ImageView) call().get().findViewById(R.id.image_details)).getDrawable());

        prefs.setImageName("");
        assertNull(((ImageView) call().get().findViewById(R.id.image_details)).getDrawable());
    }

    @Test
    public void muteSwitchesTheMediaVolumeAndIconAndTheOtherKeysAreDisabled() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The volume starts at 6. Mute sets the music stream to 0 and unmute restores 6. The third
        // tap mutes again, and destroy must put 6 back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        ActivityController<VoiceCallActivity> controller = call();
        VoiceCallActivity call = controller.get();
        ImageView mic = call.findViewById(R.id.img_mic);
        call.findViewById(R.id.mutelinear).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_mic_off, VideoCallTest.drawableOf(mic));
        call.findViewById(R.id.mutelinear).performClick();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_mic_on, VideoCallTest.drawableOf(mic));
        call.findViewById(R.id.mutelinear).performClick();
        controller.destroy();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Each toast is reset first, so the latest toast must come from this key's click.
        for (int id : new int[]{R.id.addcall, R.id.addcall2, R.id.videocall, R.id.bluetooth, R.id.speaker}) {
            ShadowToast.reset();
            call.findViewById(id).performClick();
            assertEquals("Disabled", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void endingBeforeAnswerStopsTheRinging() {
        VoiceCallActivity call = call().get();
        // The ring's start is taken off the started queue before the decline.
        shadowOf(app).getNextStartedService();
        call.findViewById(R.id.btnEndCall).performClick();
        assertEquals(SoundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(call.isFinishing());
    }

    @Test
    public void endingAfterAnswerClosesAndLeavingAnAnsweredCallEndsIt() {
        VoiceCallActivity call = call().get();
        call.findViewById(R.id.btnCam).performClick();
        // Answering already stopped the ring once. With that stop consumed, the null check shows
        // hanging up stops nothing more.
        shadowOf(app).getNextStoppedService();
        call.findViewById(R.id.img_final_cut).performClick();
        assertNull(shadowOf(app).getNextStoppedService());
        assertTrue(call.isFinishing());

        MediaPlayer[] created = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
        ActivityController<VoiceCallActivity> again = call();
        again.get().findViewById(R.id.btnCam).performClick();
        // Pausing an answered call finishes it. Destroy then releases the call's player, leaving
        // it in END.
        again.pause().resume();
        assertTrue(again.get().isFinishing());
        again.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created[0]).getState());
    }
}
