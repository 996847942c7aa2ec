/* Stand-in for Google Play services (not served by any registry): only the members this project calls. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Google Cloud Messaging: registration and the type of a received message.
 *
 * The stand-in has no server: a registration id is worked out from the app's package, its version
 * code and the sender ids, so the same app version registering for the same sender gets the same
 * id and a new app version a new one. A received message's type is its "message_type" extra; other
 * intents, such as a registration, have none.
 */
public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging sInstance = null;

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return sInstance;
    }

    /** Answers the registration id of this app version for the senders. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        StringBuilder key = new StringBuilder(mContext.getPackageName());
        key.append('\n').append(appVersion());
        for (String senderId : senderIds) {
            key.append('\n').append(senderId);
        }
        return "APA91b" + UUID.nameUUIDFromBytes(key.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The intent's "message_type" extra; a message without one is a plain message; null for an intent that is no message. */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    private int appVersion() throws IOException {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException("SERVICE_NOT_AVAILABLE", e);
        }
    }
}
