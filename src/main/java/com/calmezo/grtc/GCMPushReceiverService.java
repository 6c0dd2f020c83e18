/*
 * Receives GCM push messages and shows the text of each one as a system notification that opens
 * TabsActivity when tapped. onMessageReceived takes the "message" string from the payload and
 * passes it to sendNotification. On Android O and later, sendNotification first registers the
 * high-importance channel that the builder then posts to.
 */
package com.calmezo.grtc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.calmezo.grtc.ui.activities.TabsActivity;
import com.google.android.gms.gcm.GcmListenerService;

/**
 *
 * @descr Service class to handle GCM notifications
 */
public class GCMPushReceiverService extends GcmListenerService{

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Bundle.getString returns null when the payload has no "message" key, and that null is
        // passed on as the notification body.
        String message = data.getString("message");
        System.out.println("message :::"+ message);
        sendNotification(message);
    }

    /**
     * Builds a fixed-text alert whose one-shot PendingIntent carries the message to TabsActivity
     * as the "msg" extra.
     */
    private void sendNotificationOLD(String msg) {
        Intent myIntent = new Intent(this, TabsActivity.class);
        myIntent.putExtra("msg", msg);
        int flags = PendingIntent.FLAG_ONE_SHOT;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, myIntent, flags);
        NotificationManager mNotificationManager =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(this).setContentTitle("Alert").setContentText("You've received new message.");
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND| Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        mBuilder.setContentText("New message from Server");
        mBuilder.setAutoCancel(true);
        // Casting the millisecond clock to int keeps only its low 32 bits, so posts made at
        // different moments get different ids and stack instead of replacing each other.
        mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
    }

    private void sendNotification(String messageBody) {
        System.out.println("message :::111 "+ messageBody);
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating a channel with an id that already exists does
        // not reset importance, vibration or lights that were set the first time.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String CHANNEL_ID = "GRTC_channel";
            String CHANNEL_NAME = "GRTC_channel";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription("This is GRTC channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);

            mNotifyMgr.createNotificationChannel(notificationChannel);
        }

        // This literal must match CHANNEL_ID above, or the notification is posted to a channel
        // that was never created. Below O the compat builder ignores the id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "GRTC_channel")
                .setSmallIcon(R.drawable.app_notification_icon)
                .setContentText(messageBody)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(messageBody));

        Intent intent = new Intent(this, TabsActivity.class);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        // Adds whatever parent activities the manifest declares for TabsActivity, so Back from the
        // opened screen goes through them instead of leaving the app.
        taskStackBuilder.addParentStack(TabsActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        taskStackBuilder.addNextIntent(intent);
        // With request code 0 and FLAG_UPDATE_CURRENT, every message reuses the same PendingIntent
        // and only updates its extras.
        PendingIntent pendingintent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingintent);
        // The fixed id 234 means each new message replaces the one still on screen instead of
        // adding a second notification.
        mNotifyMgr.notify(234, builder.build());

    }
}
