/*
 * A started-only service that does no work: onBind returns null so it cannot be bound, and
 * START_NOT_STICKY keeps the system from recreating it after a kill.
 */
package com.mellario.songcutter.pro.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 主界面启动的服务
 */
public class NoticeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
