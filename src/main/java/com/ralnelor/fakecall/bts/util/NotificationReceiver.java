package com.ralnelor.fakecall.bts.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.i_2;

import com.ralnelor.fakecall.bts.R;
import com.ralnelor.fakecall.bts.activities.MainActivity;

/**
 * Posts one fixed notification each time a broadcast arrives.
 */
public class NotificationReceiver extends BroadcastReceiver
{
    private NotificationManagerCompat notificationManager;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        notificationManager = NotificationManagerCompat.from(context);

        // This pending intent will open after notification click
        Intent intentt = new Intent(context, MainActivity.class);
        intentt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping the notification starts MainActivity in a new task.
        PendingIntent pi = PendingIntent.getActivity(context,0, intentt,0);


        Intent btsIntent = new Intent(context, NotificationReceiver.class);
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon);
        // On API 26 and later the notification only shows if a channel with this id exists.
        String CHANNEL_ID = "BTSgroup";// The id of the channel.
        i_2.e_2 builder = new i_2.e_2(context,CHANNEL_ID);
        int NOTIFICATION_ID = 1;
        builder.B(R.drawable.icon).
                n("Get Live Video Call from BTS Group").
                m("free video call available now !!").
                z(Notification.PRIORITY_HIGH).
                h("msg").
                l(pi).
                g(true).
                y(true).
                o(2).
                o(1).
                z(Notification.PRIORITY_HIGH).
                h("msg").
                D(new i_2.b().i(bm));
        Notification notification = builder.b();
        // The id is always 1, so each broadcast replaces the earlier notification instead of
        // adding another.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
