package com.hpplay.device;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;

import com.hpplay.link.LinkManager;
import com.hpplay.util.Logger2;

public class NetworkStateService extends Service {
    protected BroadcastReceiver connectivityReceiver = null;
    Handler handler = new NetworkStateHandler(this);

    public void onStart(Intent intent, int startId) {
        Logger2.log("NetworkStateService", "-------onStart--- " + (LinkManager.getInstance().getContext() == null) + "-------" + (connectivityReceiver == null));
        if (LinkManager.getInstance().getContext() != null && connectivityReceiver == null) {
            connectivityReceiver = new NetworkStateReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            LinkManager.getInstance().getContext().registerReceiver(connectivityReceiver, filter);
        }
    }

    @Override
    public void onCreate() {
        Logger2.log("NetworkStateService", "-------onCreate--- " + (LinkManager.getInstance().getContext() == null));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger2.log("NetworkStateService", "-------onDestroy--- " + (LinkManager.getInstance().getContext() == null));
        if (LinkManager.getInstance().getContext() != null && connectivityReceiver != null) {
            LinkManager.getInstance().getContext().unregisterReceiver(connectivityReceiver);
        }
    }

}
