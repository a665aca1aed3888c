package com.ralnelor.fakecall.bts.activities;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;

/**
 * Rings with the default ringtone on loop and vibrates while the fake call is incoming. It stops
 * only when a caller calls stopService. Without a playable default ringtone it only vibrates.
 */
public class SoundService extends Service {
    MediaPlayer ringtonePlayer;
    Vibrator vibrator;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ringtonePlayer != null) {
            ringtonePlayer.start();
        }

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ringtonePlayer = MediaPlayer.create(getApplicationContext(), ringtoneUri);
        if (ringtonePlayer != null) {
            ringtonePlayer.setLooping(true);
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Values alternate wait and vibrate times in ms, starting with a 1 s wait. Repeat index -1
        // plays the pattern once.
        long[] pattern = {1000, 1000, 2000, 1000, 2000, 1000, 2000, 1000, 2000, 1000, 2000, 1000, 2000, 1000, 2000, 1000, 2000};
        vibrator.vibrate(pattern, -1);

    }
    @Override
    public void onDestroy() {
        vibrator.cancel();
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
        }
        stopSelf();
        super.onDestroy();
    }
}
