/*
 * Stand-in for Play services' GoogleCloudMessaging (play-services-gcm is not served here, and
 * push needs Google's servers). register() makes the registration id on this machine, from the
 * sender id and a random part, and keeps it until unregister().
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static final String PREFS = "gcm-stand-in";
    private static final String KEY_ID = "registrationId";
    private static GoogleCloudMessaging sInstance;
    private final SharedPreferences mPrefs;

    private GoogleCloudMessaging(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(context);
        }
        return sInstance;
    }

    /** Blocking, as the real call is: returns this device's id for the senders. */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        String id = mPrefs.getString(KEY_ID, null);
        if (id == null) {
            id = "APA91" + senderIds[0] + UUID.randomUUID().toString().replace("-", "");
            mPrefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }

    public synchronized void unregister() throws IOException {
        mPrefs.edit().remove(KEY_ID).commit();
    }
}
