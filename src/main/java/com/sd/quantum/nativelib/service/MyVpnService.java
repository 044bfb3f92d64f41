package com.sd.quantum.nativelib.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.nativelib.bean.VpnStatusEvent;
import com.sd.quantum.nativelib.interfaces.VpnSdk;
import com.sd.quantum.nativelib.interfaces.VpnSdkFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;

/**
 * The VPN tunnel: started with the engine's settings ("config": JSON {ip, mask, resources}), it sets up the
 * interface with that address and a route to each resource (comma separated, address/prefix), then carries
 * packets between the interface and the engine. It tells the app by VpnStatusEvent: running, or 2001 without
 * settings, 2002 when the interface can't be set up, 2003 on an error.
 */
public class MyVpnService extends VpnService {

    public static final int NOTIFICATION_ID = 2059;
    private static final String CHANNEL = "vpn";

    private ParcelFileDescriptor tun;
    private Thread reader;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        startForeground(NOTIFICATION_ID, new Notification.Builder(this, CHANNEL).setSmallIcon(R.drawable.ic_vpn)
                .setContentTitle(getString(R.string.app_name)).setContentText("VPN").build());
        String config = intent == null ? null : intent.getStringExtra("config");
        if (TextUtils.isEmpty(config)) {
            finish(new VpnStatusEvent(false, 2001, ""));
            return START_NOT_STICKY;
        }
        try {
            JSONObject json = new JSONObject(config);
            Builder builder = new Builder().setSession(getString(R.string.app_name))
                    .addAddress(InetAddress.getByName(json.getString("ip")), prefix(json.getString("mask")));
            for (String resource : json.getString("resources").split(",")) {
                String[] route = resource.trim().split("/");
                builder.addRoute(InetAddress.getByName(route[0]), route.length > 1 ? Integer.parseInt(route[1]) : 32);
            }
            tun = builder.establish();
            if (tun == null) {
                finish(new VpnStatusEvent(false, 2002, ""));
                return START_NOT_STICKY;
            }
            carry(VpnSdkFactory.getSdk());
            EventBus.getDefault().post(new VpnStatusEvent(true, 0, ""));
        } catch (Exception e) {
            finish(new VpnStatusEvent(false, 2003, e.getMessage()));
        }
        return START_NOT_STICKY;
    }

    /** The prefix length of a dotted mask, 255.255.255.0 → 24. */
    private static int prefix(String mask) {
        int bits = 0;
        for (String part : mask.split("\\.")) {
            bits += Integer.bitCount(Integer.parseInt(part));
        }
        return bits;
    }

    /** Packets from the interface go to the engine; the engine's go to the interface. */
    private void carry(VpnSdk sdk) {
        FileOutputStream out = new FileOutputStream(tun.getFileDescriptor());
        sdk.vpnRegisterSendDataToTunFunc((data, len) -> {
            try {
                out.write(data, 0, len);
            } catch (IOException ignored) {
                // the interface is closed
            }
        });
        FileInputStream in = new FileInputStream(tun.getFileDescriptor());
        reader = new Thread(() -> {
            byte[] packet = new byte[32767];
            try {
                for (int n; (n = in.read(packet)) > 0; ) {
                    sdk.vpnSendDataToSsl(packet, n);
                }
            } catch (IOException ignored) {
                // the interface is closed
            }
        }, "vpn-tun");
        reader.start();
    }

    private void finish(VpnStatusEvent event) {
        EventBus.getDefault().post(event);
        stopSelf();
    }

    /**
     * Closes the tunnel.
     */
    public static void stopVpnService(Context context) {
        context.stopService(new Intent(context, MyVpnService.class));
    }

    @Override
    public void onDestroy() {
        try {
            if (tun != null) {
                tun.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
        if (reader != null) {
            reader.interrupt();
        }
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }
}
