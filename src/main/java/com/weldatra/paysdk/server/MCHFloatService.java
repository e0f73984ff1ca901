package com.weldatra.paysdk.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service meant to host the floating shortcut outside the game's window. The SDK shows its
 * floating button inside the game's Activity (view.DragViewUtil) and only ever stops this service
 * (MCHLunXunService, MyWebSocket on logout), so it holds no view and does no work.
 */
public class MCHFloatService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Nothing to keep running: do not restart after the process is killed.
        return START_NOT_STICKY;
    }
}
