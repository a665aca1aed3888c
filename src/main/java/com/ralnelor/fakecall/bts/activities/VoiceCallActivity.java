/*
 * Imitates an incoming voice call. Creating the screen starts SoundService and shows a caller name
 * and picture taken from Prefs. Answering stops the service, shows a timer that counts up, and
 * loops a bundled voice recording; the timer ends the call after 240 seconds. The end buttons, the
 * timer's end and a return to an answered call all go through onBackPressed. It stops the service
 * if it is still running, then shows a loaded interstitial, Facebook first and AppLovin second,
 * and the activity finishes when that ad closes, or at once if none is ready. Mute drops the media
 * stream to 0, and onDestroy gives it back.
 */
package com.ralnelor.fakecall.bts.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.ralnelor.fakecall.bts.util.AppAssets;
import com.ralnelor.fakecall.bts.util.Prefs;

import java.util.concurrent.TimeUnit;

public class VoiceCallActivity extends AppCompatActivity {
   private InterstitialAd fbInterstitialAd;
   private MaxInterstitialAd maxInterstitialAd;
   private ImageView answerButton;
   private ImageView endCallButton;
   private ImageView detailsImage;
   private TextView nameText;
   private AudioManager audioManager;
   private ImageView finalCutImage;
   private LinearLayout recordLayout;
   private LinearLayout addCallLayout;
   private LinearLayout bluetoothLayout;
   private LinearLayout speakerLayout;
   private LinearLayout addCallLayout2;
   private LinearLayout videoCallLayout;
   private LinearLayout muteLayout;
   /**
    * Set once on answer. It blocks a second answer and makes onResume end the call.
    */
   private Boolean callAnswered = false;
   private Prefs prefs;
   /**
    * Grows by 1000 on each timer tick and drives the displayed time.
    */
   private long elapsedMillis = 0L;
   /**
    * Tracks only the mute toggle; the microphone itself is never touched.
    */
   private Boolean micOn = true;
   /**
    * Index into AppAssets.memberImages when a group member is the caller.
    */
   private int avatarIndex = 0;
   private TextView countText;
   CountDownTimer callTimer;
   /**
    * Created only when the call is answered, so it is null before that.
    */
   MediaPlayer callAudioPlayer;
   private ImageView micImage;
   /**
    * Set on answer, after the service has already been stopped, so onBackPressed does not stop it
    * a second time.
    */
   private boolean serviceStopped = false;
   /**
    * Set by onPause and read by onResume.
    */
   private boolean paused = false;
   /**
    * Media stream level saved when muting, so unmuting or onDestroy can restore it.
    */
   private int musicVolume;

   private void initViews() {
      this.prefs = new Prefs(this.getApplicationContext());
      // Keeps the display awake for the whole call screen.
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      this.answerButton = this.findViewById(R.id.btnCam);
      this.endCallButton = this.findViewById(R.id.btnEndCall);
      this.finalCutImage = this.findViewById(R.id.img_final_cut);
      this.nameText = this.findViewById(R.id.txt_name);
      this.recordLayout = this.findViewById(R.id.record_linear);
      this.addCallLayout = this.findViewById(R.id.addcall);
      this.bluetoothLayout = this.findViewById(R.id.bluetooth);
      this.speakerLayout = this.findViewById(R.id.speaker);
      this.addCallLayout2 = this.findViewById(R.id.addcall2);
      this.videoCallLayout = this.findViewById(R.id.videocall);
      this.micImage = this.findViewById(R.id.img_mic);
      this.muteLayout = this.findViewById(R.id.mutelinear);
      this.countText = this.findViewById(R.id.txt_count);
      this.detailsImage = this.findViewById(R.id.image_details);
      // Caller picture: built-in avatar, drawable by name, or a content URI
      if (this.prefs.isGroupTypeSelected()) {
         // Reads the stored group member index, with 0 as the default. It must be a valid index
         // into memberImages.
         this.avatarIndex = this.prefs.getGroupNumber(0);
         this.prefs.getStringValue(Prefs.appTag, "notfound");
         this.detailsImage.setImageResource(AppAssets.memberImages[this.avatarIndex]);
      } else if (this.prefs.getTypeFlag()) {
         // Looks up a drawable by the stored name. getIdentifier returns 0 when no drawable has
         // that name, and getDrawable then throws, so the name must match a drawable in this
         // package.
         Drawable drawable = this.getResources().getDrawable(this.getResources().getIdentifier(this.prefs.getImageName(), "drawable", this.getPackageName()));
         this.detailsImage.setImageDrawable(drawable);
      } else {
         String imagePath = this.prefs.getImageName();
         // An empty stored path means no picture was chosen, and the layout's own image stays.
         if (!imagePath.equals("")) {
            this.detailsImage.setImageURI(Uri.parse(imagePath));
         }
      }

      this.nameText.setText(this.prefs.getName());
      // Answers the call. It stops the ringing service, starts the visible call timer, and loops
      // the voice_call audio. A call already answered is not answered again.
      this.answerButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if (VoiceCallActivity.this.callAnswered) {
               return;
            }
            VoiceCallActivity.this.stopService(new Intent(VoiceCallActivity.this, SoundService.class));
            VoiceCallActivity.this.callAnswered = true;
            VoiceCallActivity.this.serviceStopped = true;
            VoiceCallActivity.this.startCallTimer();
            // MediaPlayer.create returns a player that is already prepared, so start can follow at
            // once.
            VoiceCallActivity.this.callAudioPlayer = MediaPlayer.create(VoiceCallActivity.this, R.raw.voice_call);
            VoiceCallActivity.this.callAudioPlayer.setLooping(true);
            VoiceCallActivity.this.callAudioPlayer.start();
         }
      });
      this.endCallButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Ending goes through onBackPressed so the interstitial gets its chance to show.
            VoiceCallActivity.this.onBackPressed();
         }
      });
      this.finalCutImage.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            VoiceCallActivity.this.onBackPressed();
         }
      });
      // The add-call, video, Bluetooth, speaker and second add-call controls below only show a
      // "Disabled" toast.
      this.addCallLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Toast.makeText(VoiceCallActivity.this, "Disabled", Toast.LENGTH_SHORT).show();
         }
      });
      this.videoCallLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Toast.makeText(VoiceCallActivity.this, "Disabled", Toast.LENGTH_SHORT).show();
         }
      });
      this.bluetoothLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Toast.makeText(VoiceCallActivity.this, "Disabled", Toast.LENGTH_SHORT).show();
         }
      });
      this.speakerLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Toast.makeText(VoiceCallActivity.this, "Disabled", Toast.LENGTH_SHORT).show();
         }
      });
      this.addCallLayout2.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Toast.makeText(VoiceCallActivity.this, "Disabled", Toast.LENGTH_SHORT).show();
         }
      });
      this.muteLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Switches the media stream volume, which is the stream the
            // answered-call audio plays on, between 0 and the level it had. Only the icon reflects
            // a "mic" state.
            if (VoiceCallActivity.this.micOn) {
               VoiceCallActivity.this.micImage.setImageResource(R.drawable.ic_mic_off);
               VoiceCallActivity.this.micOn = false;
               // Saves the level before zeroing it. For example, a level of 9 is stored, the
               // stream goes to 0, and unmuting sets it back to 9. Flag 0 shows no volume UI.
               VoiceCallActivity.this.musicVolume = VoiceCallActivity.this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
               VoiceCallActivity.this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            } else {
               VoiceCallActivity.this.micImage.setImageResource(R.drawable.ic_mic_on);
               VoiceCallActivity.this.micOn = true;
               VoiceCallActivity.this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, VoiceCallActivity.this.musicVolume, 0);
            }

         }
      });
      // The timer and record row stay hidden until the call is answered.
      this.hideCallTimer();
   }

   public void hideCallTimer() {
      this.recordLayout.setVisibility(View.GONE);
      this.countText.setVisibility(View.GONE);
   }

   public void startCallTimer() {
      this.recordLayout.setVisibility(View.VISIBLE);
      this.countText.setVisibility(View.VISIBLE);
      // Ticks every 1000 ms and ends the call through onBackPressed after 240000 ms, which is 4
      // minutes.
      this.callTimer = new CountDownTimer(240000L, 1000L) {
         @Override
         public void onFinish() {
            VoiceCallActivity.this.onBackPressed();
         }

         @Override
         public void onTick(long millisUntilFinished) {
            // Counts up on its own rather than reading millisUntilFinished, so the display runs
            // from 00:01 toward 04:00.
            VoiceCallActivity.this.elapsedMillis += 1000L;
            // Shows minutes within the hour and seconds within the minute as two digits each. For
            // example, 75000 ms gives "01:15".
            String time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(VoiceCallActivity.this.elapsedMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(VoiceCallActivity.this.elapsedMillis)), TimeUnit.MILLISECONDS.toSeconds(VoiceCallActivity.this.elapsedMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(VoiceCallActivity.this.elapsedMillis)));
            VoiceCallActivity.this.countText.setText(time);
         }
      }.start();
   }

   public void loadInterstitialAd() {
      // The placement ID is read from Prefs under firstInterstitialKey, with
      // R.string.FB_INTERSTITIALID as the default.
      this.fbInterstitialAd = new InterstitialAd(this, this.prefs.getStringValue(Prefs.firstInterstitialKey, this.getString(R.string.FB_INTERSTITIALID)));
      InterstitialAdListener listener = new InterstitialAdListener() {
         @Override
         public void onAdClicked(Ad ad) {
         }

         @Override
         public void onAdLoaded(Ad ad) {
         }

         @Override
         public void onError(Ad ad, AdError error) {
            // Fall back to the AppLovin interstitial when the Facebook one fails
            if (VoiceCallActivity.this.prefs.getStringValue(Prefs.firstAppKey, "yes").equals("yes")) {
               // The AppLovin unit ID comes from a string resource. It is only created after the
               // Facebook load fails and the stored flag reads "yes".
               VoiceCallActivity.this.maxInterstitialAd = new MaxInterstitialAd(VoiceCallActivity.this.getString(R.string.applovin_interstitialid), VoiceCallActivity.this);
               VoiceCallActivity.this.maxInterstitialAd.setListener(new MaxAdListener() {
                  @Override
                  public void onAdClicked(MaxAd ad) {
                  }

                  @Override
                  public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                     // An ad that can't be shown still ends the call.
                     VoiceCallActivity.this.finish();
                  }

                  @Override
                  public void onAdDisplayed(MaxAd ad) {
                  }

                  @Override
                  public void onAdHidden(MaxAd ad) {
                     // Closing the AppLovin ad ends the call screen.
                     VoiceCallActivity.this.finish();
                  }

                  @Override
                  public void onAdLoadFailed(String adUnitId, MaxError error) {
                  }

                  @Override
                  public void onAdLoaded(MaxAd ad) {
                  }
               });
               // onBackPressed shows this ad only once isReady reports it loaded.
               VoiceCallActivity.this.maxInterstitialAd.loadAd();
            }

         }

         @Override
         public void onInterstitialDismissed(Ad ad) {
            // Closing the Facebook ad ends the call screen.
            VoiceCallActivity.this.finish();
         }

         @Override
         public void onInterstitialDisplayed(Ad ad) {
         }

         @Override
         public void onLoggingImpression(Ad ad) {
         }
      };
      this.fbInterstitialAd.loadAd(this.fbInterstitialAd.buildLoadAdConfig().withAdListener(listener).build());
   }

   @Override
   public void onBackPressed() {
      // Before answering, the service is still running and is stopped here.
      if (!this.serviceStopped) {
         this.stopService(new Intent(this, SoundService.class));
      }

      // When an ad is shown, the activity stays open until that ad's dismiss, hide or
      // display-failure callback calls finish.
      if (this.fbInterstitialAd != null && this.fbInterstitialAd.isAdLoaded()) {
         this.fbInterstitialAd.show();
      } else if (this.maxInterstitialAd != null && this.maxInterstitialAd.isReady()) {
         this.maxInterstitialAd.showAd();
      } else {
         // With no ad ready, the default back handling closes the screen.
         super.onBackPressed();
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_voice_call);
      // The "IsBroadcasted" extra is removed only on a fresh start, when there is no saved state.
      if (savedInstanceState == null && this.getIntent().getExtras() != null) {
         this.getIntent().removeExtra("IsBroadcasted");
      }

      this.prefs = new Prefs(this);
      this.audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
      // Started before the views are set up; it runs until the call is answered or ended.
      this.startService(new Intent(this, SoundService.class));
      this.initViews();
      // Loading begins at start so an ad may be ready by the time the call ends.
      this.loadInterstitialAd();
   }

   @Override
   protected void onDestroy() {
      // Released whether playing or paused by onPause.
      if (this.callAudioPlayer != null) {
         this.callAudioPlayer.stop();
         this.callAudioPlayer.release();
      }

      // Leaving while muted gives the media stream its level back.
      if (!this.micOn) {
         this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.musicVolume, 0);
      }

      if (this.callTimer != null) {
         // Cancelling keeps onFinish from calling onBackPressed after the activity is gone.
         this.callTimer.cancel();
      }

      super.onDestroy();
   }

   @Override
   protected void onPause() {
      this.paused = true;
      // Pauses only a player that is playing; onResume may start it again.
      if (this.callAudioPlayer != null && this.callAudioPlayer.isPlaying()) {
         this.callAudioPlayer.pause();
      }

      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();
      // An answered call ends on return; otherwise paused playback resumes
      if (!this.callAnswered) {
         if (!this.paused) {
            return;
         }

         // The player is created only on answer, so in this unanswered branch it is always null. A
         // return after any pause therefore falls through to onBackPressed, and only a resume with
         // no pause before it returns early.
         if (this.callAudioPlayer != null) {
            this.callAudioPlayer.start();
            return;
         }
      }

      this.onBackPressed();
   }
}
