package com.fenledex.vpn.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A plain started service, launched at app start through ServiceLauncher.
 */
public class LockService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
