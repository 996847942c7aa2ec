package com.welnotor.androidpush;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Started wakefully by GcmBroadcastReceiver when a push arrives and the game is not in front: it
 * shows the JSON message's "content" as a notification and then releases the receiver's wake
 * lock. A helpshift push is shown by AndroidHelpShiftManager.handlePush before this service
 * starts, so here it only releases the wake lock.
 */
public class GcmIntentService extends IntentService {
    private static final String TAG = "GcmIntentService";

    /** The game's push notification id, the one ADMMessageHandler uses for the Amazon push. */
    public static final int NOTIFICATION_ID = 12345678;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);

            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)
                    && !"helpshift".equals(extras.getString("origin"))) {
                String stringPush = new GcmBroadcastReceiver().getContentFromExtra(extras);
                Log.d(TAG, "onHandleIntent - message : " + stringPush);
                sendNotification(this, NOTIFICATION_ID, stringPush);
            }
        } finally {
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Shows msg under the app's label; tapping it opens the app's launcher activity. Also used by
     * AndroidHelpShiftManager for support messages.
     */
    public static void sendNotification(Context context, int notificationId, String msg) {
        NotificationManager notiMsg = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        int stringId = context.getApplicationInfo().labelRes;
        String title = context.getString(stringId);

        AndroidPush push = AndroidPush.getInstance();
        String packageName = push.getPackageName(context);

        Intent intent = new Intent(context, push.getActivityClass(context));
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

        int appLauncherIconID = context.getResources().getIdentifier("ic_launcher_welnotor", "drawable", packageName);
        int notificationIconID = context.getResources().getIdentifier("ic_stat_notification", "drawable", packageName);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
            .setSmallIcon(notificationIconID)
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), appLauncherIconID))
            .setContentTitle(title)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
            .setContentText(msg)
            .setLights(0xff00ff00, 300, 1000)
            .setAutoCancel(true)
            .setContentIntent(contentIntent)
            .setVibrate(new long[] { 0, 500 });
        notiMsg.notify(notificationId, mBuilder.build());
    }
}
