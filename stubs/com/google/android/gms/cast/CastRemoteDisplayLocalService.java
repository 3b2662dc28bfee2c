// Stand-in for Play services' CastRemoteDisplayLocalService: only what the project's zzaa and
// zzy call. It logs messages and holds what it is given.
package com.google.android.gms.cast;

import android.util.Log;

public class CastRemoteDisplayLocalService {
    private static final String TAG = "CastRemoteDisplay";

    private NotificationSettings notificationSettings;
    private Object remoteDisplay;

    /**
     * Settings for the service's notification; carries nothing here.
     */
    public static class NotificationSettings {
    }

    /**
     * Logs a debug message.
     */
    void zzdn(String message) {
        Log.d(TAG, message);
    }

    /**
     * Keeps the settings that zzy passes on.
     */
    static void access$5800(CastRemoteDisplayLocalService service, NotificationSettings settings) {
        service.notificationSettings = settings;
    }

    /**
     * Keeps the value that zzaa passes on, which is always null once the display has stopped.
     */
    static void access$6700(CastRemoteDisplayLocalService service, Object remoteDisplay) {
        service.remoteDisplay = remoteDisplay;
    }
}
