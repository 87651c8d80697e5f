/*
 * Drives the device screens through Robolectric: a fake Wi-Fi Direct manager and shadowed Wi-Fi
 * state let DeviceConnectActivity find a box, send it the home network's settings and make it the
 * current box, while DeviceMngActivity lists the connected boxes and switches between them. pick
 * prepares the home network and peers, starts the screen with the fake manager, chooses the box,
 * types the password and announces a formed group; online then confirms the success dialog and
 * checks that MainActivity opens. Because start pauses the Choreographer, waits that need frames
 * go through waitRunning, which moves the clock on each check.
 */
package com.bravilia.xinwohealth;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.bravilia.xinwohealth.activity.DeviceConnectActivity;
import com.bravilia.xinwohealth.activity.DeviceMngActivity;
import com.bravilia.xinwohealth.common.ColumValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubservice.Box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceTest extends AppTestBase {

    /**
     * A new ColumValue on the application context, used to read the saved current box id after
     * each step.
     */
    private static ColumValue colum() {
        return new ColumValue(RuntimeEnvironment.getApplication());
    }

    /**
     * The application's WifiManager; its shadow holds the connection info, scan results and
     * enabled state the tests set for the screen.
     */
    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * A peer as requestPeers reports it; only the name and the address are filled in.
     */
    private static WifiP2pDevice peer(String name, String address) {
        WifiP2pDevice d = new WifiP2pDevice();
        d.deviceName = name;
        d.deviceAddress = address;
        return d;
    }

    @Test
    public void listsBoxesAndSwitchesTheCurrentOne() throws Exception {
        String account = newAccount(null);
        loginAs(account, null);
        connect("XW_0001", "127.0.0.1");
        connect("XW_0002", "127.0.0.2");
        // The second connection is answered by box2, and the config it received must carry the
        // logged-in account.
        assertEquals(account, box2.lastConfig().get("ACCOUNT"));
        DeviceMngActivity a = Robolectric.buildActivity(DeviceMngActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.device_mng_list_lv);
        // The list fills asynchronously and its rows exist only after frames run, so both the
        // adapter count and the child count are awaited.
        waitRunning(() -> lv.getAdapter().getCount() == 2 && lv.getChildCount() == 2);
        assertEquals("XW_0001", lv.getAdapter().getItem(0));
        assertEquals("XW_0002", lv.getAdapter().getItem(1));
        // The box connected last is the current one, so row 1 starts checked.
        assertEquals(1, lv.getCheckedItemPosition());

        // Clicking row 0 switches the saved current box, moves the check and shows a toast;
        // clicking row 1 then switches back.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        assertEquals("XW_0001", colum().getBoxId());
        assertEquals(0, lv.getCheckedItemPosition());
        assertEquals("已切换成设备：XW_0001", ShadowToast.getTextOfLatestToast());
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        assertEquals("XW_0002", colum().getBoxId());
        assertEquals(1, lv.getCheckedItemPosition());

        // The add button is found by position, as the last child of the layout root.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(root.getChildCount() - 1).performClick();
        assertEquals("DeviceConnectActivity", target(shadowOf(a).getNextStartedActivity()));
    }

    /** The phone's Wi-Fi Direct stack as the screen sees it (the host's own one cannot discover peers). */
    static class P2p extends WifiP2pManager {
        /**
         * What requestPeers hands to the screen; pick replaces it after the screen has started and
         * then broadcasts a peers-changed intent.
         */
        WifiP2pDeviceList peers = new WifiP2pDeviceList();
        /**
         * What requestConnectionInfo reports; pick sets groupFormed and the owner address before
         * broadcasting the connection change.
         */
        WifiP2pInfo info = new WifiP2pInfo();
        /**
         * Address of the last device the screen asked to connect to; null until connect runs.
         */
        String connectedTo;

        P2p() {
            // No service is passed in; the overrides below answer without calling the base class.
            super(null);
        }

        /**
         * Discovery succeeds at once and reports no peers by itself; peers reach the screen only
         * through requestPeers.
         */
        @Override public void discoverPeers(Channel c, ActionListener l) { l.onSuccess(); }
        @Override public void stopPeerDiscovery(Channel c, ActionListener l) { }
        @Override public void cancelConnect(Channel c, ActionListener l) { }
        @Override public void removeGroup(Channel c, ActionListener l) { }
        /**
         * Both requests answer synchronously on the caller's thread with whatever the fields hold
         * at that moment.
         */
        @Override public void requestPeers(Channel c, PeerListListener l) { l.onPeersAvailable(peers); }
        @Override public void requestConnectionInfo(Channel c, ConnectionInfoListener l) { l.onConnectionInfoAvailable(info); }

        @Override
        public void connect(Channel c, WifiP2pConfig config, ActionListener l) {
            // Records the chosen address so pick can check which peer was chosen, then reports
            // success at once.
            connectedTo = config.deviceAddress;
            l.onSuccess();
        }
    }

    /** waitFor with the clock running, as frames come only with it */
    private static void waitRunning(BooleanSupplier condition) {
        // Each check first moves the clock by 20 ms, so animations and delayed posts get frames
        // between checks.
        waitFor(() -> {
            idleFor(20);
            return condition.getAsBoolean();
        });
    }

    private static ActivityController<DeviceConnectActivity> start(P2p p2p) {
        ShadowChoreographer.setPaused(true); // frames only as the clock moves: the searching ripple repeats forever
        // The fake manager is put into the activity's base context before setup, so the lookup
        // made while the activity is created finds it; after setup it would be too late.
        ActivityController<DeviceConnectActivity> c = Robolectric.buildActivity(DeviceConnectActivity.class);
        ((ShadowContextImpl) Shadow.extract(c.get().getBaseContext())).setSystemService(Context.WIFI_P2P_SERVICE, p2p);
        return c.setup();
    }

    /** picks the box Bravilia_<boxId> from the home network; its group forms with the owner at address */
    private static ActivityController<DeviceConnectActivity> pick(String boxId, String address) throws Exception {
        // The phone is on HomeNet; of the two scan results only HomeNet matches, and its WPA2
        // capabilities go with the TYPE of WPA that connectsABoxAndMakesItTheCurrentOne expects.
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("HomeNet");
        shadowOf(wifi()).setConnectionInfo(home);
        shadowOf(wifi()).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:01", "[WEP]", -50, 2412),
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -40, 2437)));
        P2p p2p = new P2p();
        ActivityController<DeviceConnectActivity> c = start(p2p);
        DeviceConnectActivity a = c.get();
        // Three peers, two of them carrying the name prefix and one unrelated; the test expects
        // two rows and looks for the wanted box among them.
        p2p.peers = new WifiP2pDeviceList(new ArrayList<>(Arrays.asList(
                peer("Bravilia_XW_0009", "02:00:00:00:00:09"), peer("LivingRoomTV", "02:00:00:00:00:07"),
                peer("Bravilia_" + boxId, "02:00:00:00:00:01"))));
        a.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        ListView lv = a.findViewById(R.id.device_conn_list_lv);
        waitRunning(() -> lv.getAdapter().getCount() == 2 && lv.getChildCount() == 2);
        // Row 0 if the wanted box's name is there, otherwise row 1; e.g. if row 0 holds the
        // XW_0009 box, i becomes 1.
        int i = ((WifiP2pDevice) lv.getAdapter().getItem(0)).deviceName.equals("Bravilia_" + boxId) ? 0 : 1;
        lv.performItemClick(lv.getChildAt(i), i, i);
        // Choosing a box opens the password dialog; confirming it must make the screen call
        // connect with that box's peer address.
        Dialog pwd = ShadowDialog.getLatestDialog();
        ((EditText) pwd.findViewById(R.id.input_pwd_et)).setText("secret88");
        pwd.findViewById(R.id.input_dialog_sure_tv).performClick();
        assertEquals("02:00:00:00:00:01", p2p.connectedTo);

        // A formed group with the owner at the given loopback address, then a connected P2P
        // network state, tell the screen the link is up, and the screen is expected to reach the
        // box at that address.
        p2p.info.groupFormed = true;
        p2p.info.groupOwnerAddress = InetAddress.getByName(address);
        a.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(
                WifiP2pManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED)));
        // Returned still running, so the caller decides how the send to the box ends.
        return c;
    }

    /** answers that the box is online; ends on Main */
    private static void online(ActivityController<DeviceConnectActivity> c, String boxId) {
        // The password dialog is still the latest one; a newer dialog means the send finished, and
        // its confirm button leads on to MainActivity.
        Dialog pwd = ShadowDialog.getLatestDialog();
        waitRunning(() -> ShadowDialog.getLatestDialog() != pwd);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_sure_tv).performClick();
        assertEquals("MainActivity", target(shadowOf(c.get()).getNextStartedActivity()));
        assertEquals(boxId, colum().getBoxId());
        c.pause().stop().destroy(); // the finished screen goes, as on a phone
    }

    private static void connect(String boxId, String address) throws Exception {
        // Connecting is pick followed by online, so it only returns once the box is saved as
        // current.
        online(pick(boxId, address), boxId);
    }

    @Test
    public void connectsABoxAndMakesItTheCurrentOne() throws Exception {
        String account = newAccount(null);
        loginAs(account, null);
        connect("XW_0001", "127.0.0.1");
        // The config sent to the stub box holds the account, the phone's current SSID, the typed
        // password and the security type from the matching scan result.
        Map<String, String> sent = box.lastConfig();
        assertEquals(account, sent.get("ACCOUNT"));
        assertEquals(wifi().getConnectionInfo().getSSID(), sent.get("SSID"));
        assertEquals("secret88", sent.get("PWD"));
        assertEquals("WPA", sent.get("TYPE"));
        DeviceMngActivity mng = Robolectric.buildActivity(DeviceMngActivity.class).setup().get();
        ListView boxes = mng.findViewById(R.id.device_mng_list_lv);
        // The connected box then shows as the only entry of the device list.
        waitRunning(() -> boxes.getAdapter().getCount() == 1 && "XW_0001".equals(boxes.getAdapter().getItem(0)));
    }

    @Test
    public void connectsABoxThatListensOnlyAfterTheFirstTry() throws Exception {
        loginAs(newAccount(null), null);
        ActivityController<DeviceConnectActivity> c = pick("XW_0003", "127.0.0.3");
        // Arrays.toString lists stack frames innermost first, so a retry pause shows Thread.sleep
        // before doSendWifiConfig in the string, which is the order the pattern requires.
        waitFor(() -> Thread.getAllStackTraces().values().stream() // the first try failed: the screen waits to retry
                .anyMatch(s -> Arrays.toString(s).matches(".*Thread\\.sleep.*doSendWifiConfig.*")));
        // The stub box starts only after the first try failed, on the address and port the retry
        // uses; finally stops it even when online fails, so the port is free for the next test.
        Box late = Box.start(service, "XW_0003", "127.0.0.3", 60909);
        try {
            online(c, "XW_0003");
        } finally {
            late.stop();
        }
    }

    @Test
    public void aDroppedConnectionIsAnsweredAndTheListTakesClicksAgain() throws Exception {
        loginAs(newAccount(null), null);
        try (ServerSocket dropping = new ServerSocket(60909, 1, InetAddress.getByName("127.0.0.3"))) {
            new Thread(() -> {
                try (Socket s = dropping.accept()) {
                    s.getInputStream().read(); // the hello comes, then the connection is reset
                    // A zero linger turns the close at the end of the try into a TCP reset instead
                    // of an orderly end of stream.
                    s.setSoLinger(true, 0);
                } catch (IOException ignored) {
                }
            }).start();
            ActivityController<DeviceConnectActivity> c = pick("XW_0003", "127.0.0.3");
            // The failure must be reported with a toast and the peer list enabled again, so the
            // user can choose again.
            waitRunning(() -> "设置XinwoBox的Wifi网络失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(c.get().findViewById(R.id.device_conn_list_lv).isEnabled());
            c.pause().stop().destroy();
        }
    }

    @Test
    public void wifiOffIsAnsweredAndTheScreenCloses() {
        // Wi-Fi is off before the screen starts, so its start-up check answers with a toast and
        // finishes at once.
        wifi().setWifiEnabled(false);
        DeviceConnectActivity a = start(new P2p()).get();
        assertEquals("请打开手机上的Wifi并连接至正确的无线网络", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
