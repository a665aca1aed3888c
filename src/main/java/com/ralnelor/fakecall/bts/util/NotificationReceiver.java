/*
 * Posts a high-priority notification with a large picture when a broadcast reaches this receiver.
 * Tapping the notification opens MainActivity. The intent's contents are ignored. The notification
 * id is always 1, so each new broadcast replaces the shown notification rather than adding
 * another.
 */
package com.ralnelor.fakecall.bts.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.NotificationCompat;

import com.ralnelor.fakecall.bts.R;
import com.ralnelor.fakecall.bts.activities.MainActivity;

public class NotificationReceiver extends BroadcastReceiver
{
    private NotificationManagerCompat notificationManager;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        notificationManager = NotificationManagerCompat.from(context);

        // This pending intent will open after notification click
        Intent mainIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed because the activity is started from a receiver context, not from an
        // activity.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 and no flags, a later broadcast gets back the same PendingIntent if
        // it still exists.
        PendingIntent pi = PendingIntent.getActivity(context,0, mainIntent,0);


        Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon);
        // From Android O on, a channel with this id must exist for the notification to appear; it
        // is not created here.
        String CHANNEL_ID = "BTSgroup";// The id of the channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,CHANNEL_ID);
        int NOTIFICATION_ID = 1;
        // setDefaults replaces rather than adds, so the later call leaves only the default sound.
        // The repeated priority and category calls set the same values again.
        builder.setSmallIcon(R.drawable.icon).
                setContentTitle("Get Live Video Call from BTS Group").
                setContentText("free video call available now !!").
                setPriority(Notification.PRIORITY_HIGH).
                setCategory(Notification.CATEGORY_MESSAGE).
                setContentIntent(pi).
                setAutoCancel(true).
                setOnlyAlertOnce(true).
                setDefaults(Notification.DEFAULT_VIBRATE).
                setDefaults(Notification.DEFAULT_SOUND).
                setPriority(Notification.PRIORITY_HIGH).
                setCategory(Notification.CATEGORY_MESSAGE).
                setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bm));
        Notification notification = builder.build();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
