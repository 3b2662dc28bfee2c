package com.google.android.gms.cast;

/**
 * Runnable that holds the service and the settings given at construction and passes both to
 * access$5800 when run.
 */
final class zzy implements Runnable {
    private CastRemoteDisplayLocalService zzeke;
    private CastRemoteDisplayLocalService.NotificationSettings zzekh;

    zzy(CastRemoteDisplayLocalService service, CastRemoteDisplayLocalService.NotificationSettings settings) {
        this.zzeke = service;
        this.zzekh = settings;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$5800(this.zzeke, this.zzekh);
    }
}
