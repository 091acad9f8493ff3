/*
 * Reacts to Wi-Fi state and connectivity broadcasts. It asks the socket singleton to reconnect
 * when a network comes up, and on a Wi-Fi connection it decides from a saved SSID and timestamp
 * whether to notify a listener or bring the app to the front. Connectivity broadcasts go to
 * changeNet. Wi-Fi state broadcasts go to changeWifi, except the first one this receiver gets,
 * which is skipped. Reconnects are requested only while CimSocketServer is found among the running
 * services. The "wifiInfo" preferences keep the last SSID and its save time between broadcasts.
 */
package com.misavan.xjwifi.net.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.misavan.xjwifi.cache.CacheManager;
import com.misavan.xjwifi.cache.NetManager;
import com.misavan.xjwifi.net.http.ThreadPoolUtils;
import com.misavan.xjwifi.net.socket.CimSocket;
import com.misavan.xjwifi.service.message.CimSocketServer;
import com.misavan.xjwifi.ui.InitActivity;
import com.misavan.xjwifi.ui.MainActivity;
import com.misavan.xjwifi.util.CimConsts;
import com.misavan.xjwifi.util.SocketLog;
import com.misavan.xjwifi.vo.SystemParams;

import java.util.List;

/**
 * 网络变化时，通知刷新网络状态
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    /**
     * Stays false until the first Wi-Fi state broadcast, which is therefore ignored.
     */
    private boolean isFirst = false;
    /**
     * Set after changeNet returns, so the mobile-only listener call is skipped on the first
     * connectivity broadcast.
     */
    private boolean isSec = false;
    private CacheManager cacheManager = new CacheManager();
    private NetManager netManager = new NetManager();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            if (isFirst) {
                changeWifi(context);
            }
            isFirst = true;
        } else if (intent.getAction().equals(
                ConnectivityManager.CONNECTIVITY_ACTION)) {
            changeNet(context);
            isSec = true;
        }
    }


    private void reConnSocket(final Context context) {
        if (isServiceRunning(context, CimSocketServer.class.getName())) {
            // The socket calls run on a pool thread instead of the broadcast thread.
            ThreadPoolUtils.submit(new Runnable() {
                @Override
                public void run() {
                    CimSocket.getInstance().resetConnectHistory();
                    CimSocket.getInstance().postReconnect(false);
                }
            });
        }
    }

    private void changeNet(final Context context) {
        // 刷新网络状态
        NetworkInfo.State wifiState = null;
        NetworkInfo.State mobileState = null;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNet = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNet != null) {
            wifiState = wifiNet.getState();
        }
        // Type 0 is ConnectivityManager.TYPE_MOBILE.
        NetworkInfo mobuleNet = cm.getNetworkInfo(0);
        if (mobuleNet != null) {
            mobileState = mobuleNet.getState();
        }
        // With Wi-Fi down and mobile up, the listener gets 1 and a reconnect follows. With Wi-Fi
        // up, only the reconnect happens. Any other combination does nothing.
        if (wifiState != null && mobileState != null
                && NetworkInfo.State.CONNECTED != wifiState
                && NetworkInfo.State.CONNECTED == mobileState) {
            if (isSec && SystemParams.getInstance().networkChangeLister != null) {
                SystemParams.getInstance().networkChangeLister.onChange(1);
            }
            reConnSocket(context);
        } else if (wifiState != null
                && NetworkInfo.State.CONNECTED == wifiState) {
            reConnSocket(context);
        }
    }

    private void changeWifi(final Context context) {
        // 刷新网络状态
        NetworkInfo.State wifiState = null;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNet = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNet != null) {
            wifiState = wifiNet.getState();
        }

        if (wifiState != null
                && NetworkInfo.State.CONNECTED == wifiState) {
            int code = getWifiHoldResultCode(context);

            // Code 1 only notifies. Code 2 acts only while CimConsts.isActive is set and opens
            // InitActivity if the service is not running, otherwise MainActivity.
            if (code == 1) {
                if (SystemParams.getInstance().networkChangeLister != null) {
                    SystemParams.getInstance().networkChangeLister.onChange(1);
                }
            } else if (code == 2 && CimConsts.isActive) {
                if (!isServiceRunning(context, CimSocketServer.class.getName())) {
                    // 跳转到初始化界面
                    context.startActivity(new Intent().setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK).setClass(context, InitActivity.class));
                } else {
                    // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
                    // activity.
                    context.startActivity(new Intent().setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK).setClass(context, MainActivity.class));
                }
                if (SystemParams.getInstance().networkChangeLister != null) {
                    SystemParams.getInstance().networkChangeLister.onChange(0);
                }
            }
        }
    }

    /*
     * 0无变化 1 连接状态变化 2必须执行连接
     */
    private int getWifiHoldResultCode(final Context context) {
        // Returns 0, 1 or 2. When isX9 fails the result is 1. Otherwise the result is 2 if the
        // current SSID differs from the saved one, or matches it but was saved at least 20 minutes
        // (1,200,000 ms) ago; a match saved 5 minutes ago gives 0.
        int code = 0;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (netManager.isX9(context)) {
            SocketLog.d("wifiChange", "wifi变化------");
            if (cacheManager.getUserInfo(context) != null) {
                // Authentication is requested whenever user info exists, whatever code is
                // returned.
                netManager.networkAuthentication(context, cacheManager.getUserInfo(context).getLoginId(), true);
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences("wifiInfo", Context.MODE_PRIVATE);
            String ssid = sharedPreferences.getString("ssid", "");
            long lastTime = sharedPreferences.getLong("lastTime", 0);
            if (ssid.equals(wifiInfo.getSSID())) {
                if (System.currentTimeMillis() - lastTime >= 1000 * 60 * 20) {
                    code = 2;
                }
            } else {
                code = 2;
            }
        } else {
            code = 1;
        }

        // A result of 0 does not refresh the save time, so the 20-minute window counts from the
        // last save that happened.
        if (code == 1 || code == 2) {
            setWifiSSID(context, wifiInfo.getSSID());
        }
        return code;
    }

    private void setWifiSSID(final Context context, final String ssid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("wifiInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ssid", ssid);
        editor.putLong("lastTime", System.currentTimeMillis());
        // commit() writes synchronously on the broadcast thread.
        editor.commit();
    }

    /**
     * Compares class names across at most 100 running services.
     */
    public boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(100);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

}
