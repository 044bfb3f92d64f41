/*
 * Exercises the VPN SDK obtained from its factory and the tunnel service under Robolectric. The
 * first test follows the call order init, start, read tunnel config, stop, exit, checking the
 * codes init returns and the status reported through the registered callback. The second starts
 * the service twice, without and then with a config extra, and counts the status events posted on
 * the default EventBus.
 */
package com.sd.quantum.nativelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.sd.quantum.nativelib.bean.VPN_INFO;
import com.sd.quantum.nativelib.bean.VpnStatusEvent;
import com.sd.quantum.nativelib.interfaces.VpnSdk;
import com.sd.quantum.nativelib.interfaces.VpnSdkFactory;
import com.sd.quantum.nativelib.service.MyVpnService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The VPN library as the account screens drive it, over the engine stand-in's native libraries. */
@RunWith(RobolectricTestRunner.class)
public class VpnSdkTest {

    /**
     * Filled by onEvent while this instance is registered on the EventBus.
     */
    private final List<VpnStatusEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(VpnStatusEvent event) {
        events.add(event);
    }

    @Test
    public void theEngineStartsAndHandsOutItsTunnel() throws Exception {
        VpnSdk sdk = VpnSdkFactory.getSdk();
        List<Integer> statuses = new ArrayList<>();
        sdk.registerLastStatusFunc((code, message) -> statuses.add(code));
        VPN_INFO info = new VPN_INFO();
        info.setVpnserverip("127.0.0.1");
        info.setUsertoken("token");
        try {
            assertEquals(167772160, sdk.initVpnSdk(null, info));
            // A second init before exit returns a different code from the first.
            assertEquals(167772169, sdk.initVpnSdk(null, info));
            sdk.vpnStart();
            assertEquals(Integer.valueOf(184549376), statuses.get(0));
            JSONObject tun = new JSONObject(sdk.vpnGetTunConfig());
            assertEquals("255.255.255.0", tun.getString("mask"));
            assertNotNull(tun.getString("ip"));
            sdk.vpnStop();
            assertEquals("", sdk.vpnGetTunConfig());
        } finally {
            // Exit runs even when an assertion fails; the init after it, with an empty user token,
            // expects yet another code.
            sdk.vpnExit();
        }
        info.setUsertoken("");
        assertEquals(167772161, sdk.initVpnSdk(null, info));
    }

    @Test
    public void theTunnelServiceReportsItsState() {
        // Registering lets onEvent receive the service's events; unregistering in finally keeps
        // this instance off the bus for other tests.
        EventBus.getDefault().register(this);
        try {
            Robolectric.buildService(MyVpnService.class, new Intent()).create().startCommand(0, 1);
            Intent withConfig = new Intent().putExtra("config", "{\"ip\":\"10.8.0.2\",\"mask\":\"255.255.255.0\",\"resources\":\"10.8.0.0/24\"}");
            Robolectric.buildService(MyVpnService.class, withConfig).create().startCommand(0, 2);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Two starts give two events, the first with status 2001.
        assertEquals(2001, events.get(0).status);
        assertEquals(2, events.size());
    }
}
