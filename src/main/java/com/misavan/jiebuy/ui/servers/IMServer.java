/*
 * Keeps one IM message client for the lifetime of the service: onCreate creates a client through
 * an ImClientManager and logs it in, and onDestroy releases it. Start and close are synchronized
 * on the service, so they cannot interleave, and whichever runs first creates the manager. The
 * service passes itself to the manager's constructor and implements the handler interface, but
 * every callback is empty and each returning one returns 0. Binding is not supported.
 */
package com.misavan.jiebuy.ui.servers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import im.net.ICheckLiveAck;
import im.net.ILoginAckCommand;
import im.net.IMessageAckCommand;
import im.net.IMessageCommand;
import im.net.client.ImClientManager;
import im.net.client.ImMessageClient;
import im.net.client.ImMessageClientHandler;

public class IMServer extends Service implements ImMessageClientHandler {
    public IMServer() {
    }

    /**
     * Created on first use and kept for the service's lifetime; closeSocketClient never clears it.
     */
    private ImClientManager manager = null;
    private ImMessageClient imClient = null;

    @Override
    public void onCreate() {
        super.onCreate();
        startSocketClient();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeSocketClient();
    }

    private synchronized void startSocketClient() {
        if (manager == null) {
            manager = new ImClientManager(this);
        }

        // Releasing any earlier client before creating the next keeps at most one client per
        // service.
        if (imClient != null) {
            manager.realseMessageClient(imClient);
        }

        imClient = manager.createMessageClient("203.0.113.10", 7777);
        imClient.login("USER_ID", "PASSWORD", "");
    }

    private synchronized void closeSocketClient() {
        if (manager == null) {
            manager = new ImClientManager(this);
        }

        if (imClient != null) {
            manager.realseMessageClient(imClient);
            // Clearing the field lets a later start skip the release step.
            imClient = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void handleConnect(ImMessageClient imClient) {
    }

    @Override
    public void handleDisconnect(ImMessageClient imClient, int closeReason) {
    }

    @Override
    public int handleMessage(IMessageCommand mesasge) {
        return 0;
    }

    @Override
    public int handleMessageAck(IMessageCommand message, int ret,
                                String retInfo, IMessageAckCommand messageAck) {
        return 0;
    }

    @Override
    public int handleLoginAck(int ret, String retInfo, ILoginAckCommand loginAck) {
        return 0;
    }

    @Override
    public int handleCheckLiveAck(ICheckLiveAck checkLiveAck) {
        return 0;
    }

}
