/*
 * Lets the user pick a nearby Wi-Fi Direct peer, join it and send it the phone's current Wi-Fi
 * settings over a TCP socket. Setup reads the connected SSID and works out its security type from
 * the scan results. onResume registers the inner receiver and starts discovery, and onPause stops
 * both. The receiver sends peer changes to onPeersAvailable, which filters the list shown, and
 * connection changes to onConnectionInfoAvailable, which starts a background send. The send result
 * returns to the UI thread through mhandle as 1001 or 1002: 1001 can finish into MainActivity, and
 * 1002 re-enables the list.
 */
package com.bravilia.xinwohealth.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.ChannelListener;
import android.net.wifi.p2p.WifiP2pManager.ConnectionInfoListener;
import android.net.wifi.p2p.WifiP2pManager.PeerListListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bravilia.xinwohealth.R;
import com.bravilia.xinwohealth.adapter.DeviceConnAdapter;
import com.bravilia.xinwohealth.common.ColumValue;
import com.bravilia.xinwohealth.view.CommonDialog;
import com.bravilia.xinwohealth.view.CommonDialog.OnCommonDialogListener;
import com.bravilia.xinwohealth.view.InputPwdDialog;
import com.bravilia.xinwohealth.view.InputPwdDialog.OnInputDialogListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the peer-list and connection-info listener, so the receiver can pass this
 * activity straight to requestPeers and requestConnectionInfo.
 */
public class DeviceConnectActivity extends BaseActivity implements
		PeerListListener, ConnectionInfoListener, ChannelListener,
		OnItemClickListener {

	protected static final String TAG = "tag";

	private WifiP2pDevice device = null;
	/**
	 * Latest connection info, set in onConnectionInfoAvailable before any send starts;
	 * doSendWifiConfig reads the group owner address from it.
	 */
	private WifiP2pInfo info = null;
	/**
	 * Created anew on each onResume and unregistered in onPause.
	 */
	private BroadcastReceiver receiver = null;

	private final IntentFilter intentFilter = new IntentFilter();
	private Channel channel;// 当前设备通道
	private WifiP2pManager manager;// wifi直连管理
	/**
	 * The same list instance backs madapter, so it is cleared and refilled in place and followed
	 * by notifyDataSetChanged rather than replaced.
	 */
	private List<WifiP2pDevice> deviceList = new ArrayList<WifiP2pDevice>();// 用来接收从peers传递回来可用设备列表

	private String meStatus = "Available";

	/**
	 * wifiSsid is taken as WifiInfo reports it, possibly in quotes; wifiPwdType stays null when no
	 * scan entry matches and is then sent as UNKOWN; wifiPwd is filled from the password dialog.
	 */
	private String wifiSsid = null;
	private String wifiPwdType = null;
	private String wifiPwd = "";
	
	/**
	 * Handshake pair: the app writes the first string and must read back exactly the second before
	 * it sends the config.
	 */
	private static final String WIFI_HELLO_MESSAGE = "He11o Bravilia! I'm Xinw0-@pp";
	private static final String WIFI_HELLO_RESPONSE = "0k! We1come to cont@ct me!";
	
	private static final String WIFI_HELLO_SUCCESS = "SUCCESS";
	private static final String WIFI_HELLO_FAIL = "FAIL";
	
	/**
	 * Connect timeout in milliseconds for each attempt, and the port the group owner is expected
	 * to listen on.
	 */
	private static final int SOCKET_TIMEOUT = 30000;
	private static final int SOCKET_PORT = 60909;

	private String formatWifiName;
	private String sWifiName = "";
	/**
	 * Set in doConnect from the chosen peer's name, and saved as the current box only when the
	 * user confirms the box is online.
	 */
	private String boxId = "";

	@ViewInject(R.id.device_conn_circle_img)
	private ImageView imgCircle;
	@ViewInject(R.id.device_conn_circle_img2)
	private ImageView imgCircle2;
	@ViewInject(R.id.device_conn_tip_tv)
	private TextView tvTip;

	@ViewInject(R.id.device_conn_list_lv)
	private ListView mlistView;
	@ViewInject(R.id.device_conn_unnet_ll)
	private LinearLayout unnetLayout;// 没有可用设备的提示布局
	private DeviceConnAdapter madapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_connect);
		initView();
	}

	/**
	 * Injects views, binds the adapter, registers the four P2P actions and opens a P2P channel,
	 * then finishes at once if Wi-Fi is off.
	 */
	private void initView() {
		ViewUtils.inject(this);
		madapter = new DeviceConnAdapter(context, deviceList);
		mlistView.setAdapter(madapter);
		mlistView.setOnItemClickListener(this);
		unnetLayout.setVisibility(View.GONE);

		intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		intentFilter
				.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		intentFilter
				.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

		manager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
		channel = manager.initialize(this, getMainLooper(), null);
		WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		if (!wifi.isWifiEnabled()) {
			toastMessage("请打开手机上的Wifi并连接至正确的无线网络");
			DeviceConnectActivity.this.finish();
		} else {
			WifiInfo wifiCur = wifi.getConnectionInfo();
			wifiSsid = wifiCur.getSSID();
			sWifiName = String.format("当前连接的WIFI：%s", wifiSsid);
			tvTip.setText(sWifiName);

			List<ScanResult> list = wifi.getScanResults();
			for (ScanResult scResult : list) {
				if (!TextUtils.isEmpty(scResult.SSID)) {
					// getSSID usually returns the name in double quotes and ScanResult.SSID does
					// not, so both forms are compared; e.g. "\"Home\"" matches a scan entry Home.
					String tmpSsid = "\"" + scResult.SSID + "\"";
					if (wifiSsid.equals(tmpSsid) || wifiSsid.equals(scResult.SSID)) {
						// When several entries share the SSID, the last one with non-empty
						// capabilities decides; e.g. [WPA2-PSK-CCMP][ESS] gives WPA, and a string
						// with neither WPA nor WEP gives NOPASS.
						String capabilities = scResult.capabilities;						
						logMessage("capabilities===========>" + capabilities);

						if (!TextUtils.isEmpty(capabilities)) {
							if (capabilities.contains("WPA")
									|| capabilities.contains("wpa")) {
								wifiPwdType = "WPA";
							} else if (capabilities.contains("WEP")
									|| capabilities.contains("wep")) {
								wifiPwdType = "WEP";
							} else {
								wifiPwdType = "NOPASS";
							}
						}						
					}
				}
			}

			// 布局动画
			Animation anim = AnimationUtils.loadAnimation(context,
					R.anim.device_circle_anim);
			// A second animation instance lets the two rings run independently; the second one
			// starts 750 ms later, so the pulses are staggered.
			final Animation animT = AnimationUtils.loadAnimation(context,
					R.anim.device_circle_anim);
			imgCircle.setAnimation(anim);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					imgCircle2.setAnimation(animT);
				}
			}, 750);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh receiver on each resume pairs with the unregister in onPause.
		receiver = new WifiDirectBroadcastReceiver(manager, channel, this);
		registerReceiver(receiver, intentFilter);

		// The result is only logged; the peers arrive later through the PEERS_CHANGED broadcast.
		manager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
			@Override
			public void onSuccess() {
				logMessage("start peers discovery success");
			}

			@Override
			public void onFailure(int reasonCode) {
				logMessage("start peers discovery failure");
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public void onPause() {
		super.onPause();
		manager.stopPeerDiscovery(channel, new ActionListener() {
			@Override
			public void onSuccess() {
				logMessage("stop peers discovery success");
			}

			@Override
			public void onFailure(int reasonCode) {
				logMessage("stop peers discovery failure");
			}
		});

		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Leaves any P2P group still formed when the activity goes away.
		manager.removeGroup(channel, null);
	}

	public void onClick(View v) {

	}

	/**
	 * Checks the tapped row and sets up the password dialog; confirming stores the password and
	 * starts the P2P connection to that peer.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position,
			long id) {
		mlistView.setItemChecked(position, true);
		final WifiP2pDevice d = deviceList.get(position);

		final InputPwdDialog dialog = new InputPwdDialog(context);
		dialog.setDialogBtnText("确定", "取消");
		dialog.setSureListen(new OnInputDialogListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				wifiPwd = dialog.getInputText();

				// Disabling the list blocks a second connect while this one runs; mhandle turns it
				// back on after 1002 or after a "no" answer.
				mlistView.setEnabled(false);
				doConnect(d);
			}
		});

		dialog.setCancelListen(new OnInputDialogListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Runs doSendWifiConfig off the UI thread, first waiting 2 s when delay is set. Only failure
	 * is posted here as 1002, because success posts 1001 from inside doSendWifiConfig.
	 */
	private void sendWifiConfig(final boolean delay) {
		AsyncTask<Void, Void, Void> sendConfigTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (delay) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (!doSendWifiConfig()) {
					mhandle.sendEmptyMessage(1002);
				}
				return null;
			}
		};
		sendConfigTask.execute();
	}

	/**
	 * Builds four newline-terminated lines (SSID, PWD, TYPE, ACCOUNT), connects to the group
	 * owner, exchanges the handshake and then writes the lines. Returns false on a handshake
	 * mismatch or any IOException, and true after posting 1001.
	 */
	private boolean doSendWifiConfig() {
		StringBuilder sb = new StringBuilder(1024);
		sb.append("SSID: ").append(wifiSsid).append("\n");
		sb.append("PWD: ").append(wifiPwd).append("\n");

		String pwdType = wifiPwdType == null ? "UNKOWN" : wifiPwdType; 
		sb.append("TYPE: ").append(pwdType).append("\n");
		
		sb.append("ACCOUNT: ").append(new ColumValue(context).getUserName())
				.append("\n");

		Socket socket = new Socket();
		try {
			// Targets the group owner's address from the latest connection info.
			String host = info.groupOwnerAddress.getHostAddress();
			socket.bind(null);
			// 最多尝试连接5次，每次失败后等待2秒
			for (int i = 0; i < 5 ; ++i) {
				try {
					socket.connect(new InetSocketAddress(host, SOCKET_PORT),
							SOCKET_TIMEOUT);
					break;	
				} catch (IOException e) {
					socket = new Socket();// 连接失败会关闭socket，重试用新的socket
					try {
						Thread.sleep(2000);
					} catch (InterruptedException ee) {
						ee.printStackTrace();
					}
				}
			}
			
			OutputStream stream = socket.getOutputStream();
			InputStream inStream = socket.getInputStream();

			stream.write(WIFI_HELLO_MESSAGE.getBytes());
			logMessage("write hello to box.");
			
			byte[] buf = new byte[1024];
			int offset = 0;
			String tmpStr = "";
			while (true){
				// Asks only for the bytes still missing, so the total never exceeds the expected
				// reply length; e.g. after a 10-byte read the next read asks for the length minus
				// 10.
				int len = inStream.read(buf, offset, WIFI_HELLO_RESPONSE.length() - offset);
				// End of stream stops early with a short string, and the comparison below then
				// fails.
				if (len <= 0) break;
				
				tmpStr += new String(buf, offset, len);
				offset += len;
				logMessage("read " + len + " bytes: " + tmpStr);
				if (offset >= WIFI_HELLO_RESPONSE.length()) break;
			}
			
			// Only an exact match sends the config; any other reply returns false before 1001, so
			// sendWifiConfig posts 1002.
			if (tmpStr.equals(WIFI_HELLO_RESPONSE)) {
				stream.write(sb.toString().getBytes());
				logMessage("write info to box.");
			} else {
				return false;
			}
			
			mhandle.sendEmptyMessage(1001);
			logMessage("Client: Data written");
		} catch (IOException e) {
			Log.e("tag", e.getMessage());
			return false;
		} finally {
			// Closes the socket after a connected exchange, whether it succeeded or failed.
			if (socket.isConnected()) {
				try {
					socket.close();
				} catch (IOException e) {
					// Give up
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Reached through requestConnectionInfo when the receiver sees a connected P2P network. It
	 * stores info before the send, so doSendWifiConfig can read the group owner address.
	 */
	@Override
	public void onConnectionInfoAvailable(WifiP2pInfo info) {
		this.info = info;
		if (info.groupFormed) {
			tvTip.setText(sWifiName + "\n开始设置XinwoBox的Wifi网络");
			sendWifiConfig(true);
		}
	}

	/**
	 * Created with the activity on the UI thread, so messages posted from the AsyncTask are
	 * handled here: 1001 means the config was delivered and 1002 that it failed.
	 */
	Handler mhandle = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1001) {
				// Asks whether the box came online. "Yes" tears down the P2P link, saves boxId and
				// opens MainActivity. "No" re-enables the list, removes the group and restarts
				// discovery.
				final CommonDialog dialog = new CommonDialog(context);
				dialog.setDialogContent("设备是否已联网？");
				dialog.setDialogBtnText("是", "否");
				dialog.setDialogOutsideCancelAble(false);
				dialog.setSureListen(new OnCommonDialogListener() {
					@Override
					public void onClick(View view) {
						manager.cancelConnect(channel, null);
						manager.removeGroup(channel, null);
						Intent it = new Intent(context, MainActivity.class);
						startActivity(it);
						new ColumValue(context).setBoxId(boxId);
						DeviceConnectActivity.this.finish();
					}
				});
				dialog.setCancelListen(new OnCommonDialogListener() {
					@Override
					public void onClick(View view) {
						mlistView.setEnabled(true);
						manager.removeGroup(channel, null);
						tvTip.setText(sWifiName);
						resetData();
						dialog.dismiss();
					}
				});
			} else if (msg.what == 1002) {
				toastMessage("设置XinwoBox的Wifi网络失败，请重试");
				mlistView.setEnabled(true);
				manager.removeGroup(channel, null);
				tvTip.setText(sWifiName);
			}
		}
	};

	/**
	 * Rebuilds deviceList in place from the peers whose name starts with the fixed prefix; a null
	 * or empty peer list leaves it empty. The tip shows the last matching name.
	 */
	@Override
	public void onPeersAvailable(WifiP2pDeviceList peers) {
		deviceList.clear();
		if (peers != null && peers.getDeviceList().size() > 0) {
			logMessage("deviceslist---------->" + peers.getDeviceList().size());
			for (WifiP2pDevice d : peers.getDeviceList()) {
				logMessage("devicesname---------->" + d.deviceName);
				if (d.deviceName.startsWith("Bravilia")) {
					deviceList.add(d);
					logMessage("onPeersAvailable--------------------------->");
					tvTip.setText(sWifiName + "\n搜索到设备：" + d.deviceName);
				}
			}
		}
		madapter.notifyDataSetChanged();
		// Clears the checked state left on row 0 by an earlier selection.
		mlistView.setItemChecked(0, false);
	}

	/**
	 * A groupOwnerIntent of 0 asks the framework to make the peer the group owner. onSuccess only
	 * means the request was accepted, and the link itself is reported by the CONNECTION_CHANGED
	 * broadcast.
	 */
	private void doConnect(final WifiP2pDevice d) {
		logMessage("trying to connect to device: " + d.deviceName);
		WifiP2pConfig config = new WifiP2pConfig();
		config.groupOwnerIntent = 0;
		config.deviceAddress = d.deviceAddress;
		manager.connect(channel, config, new WifiP2pManager.ActionListener() {
			@Override
			public void onSuccess() {
				String[] boxArray = d.deviceName.split("_");
				// Takes the second and third underscore-separated fields; e.g. the name X_A1_B2
				// gives A1_B2.
				boxId = boxArray[1] + "_" + boxArray[2];
				logMessage("Connect to device[" + d.deviceName + "] success");
			}

			@Override
			public void onFailure(int reasonCode) {
				logMessage("Connect to device[" + d.deviceName + "] failure");
			}
		});
	}

	/**
	 * Restarts discovery after a disconnect or a "no" answer so the list fills again; a failure
	 * asks the user to restart Wi-Fi.
	 */
	private void resetData() {
		logMessage("reset data");
		manager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
			@Override
			public void onSuccess() {
				logMessage("start peers discovery success");
			}

			@Override
			public void onFailure(int reasonCode) {
				toastMessage("请重启WIFI后重试");
				logMessage("start peers discovery failure");
			}
		});
	}

	@Override
	public void onChannelDisconnected() {
	}

	/**
	 * Forwards P2P broadcasts to the activity: peer changes request a fresh peer list, and
	 * connection changes request connection info or reset.
	 */
	class WifiDirectBroadcastReceiver extends BroadcastReceiver {
		private final WifiP2pManager p2pManager;
		private final Channel channel;
		private final DeviceConnectActivity activity;

		public WifiDirectBroadcastReceiver(WifiP2pManager p2pManager,
				Channel channel, DeviceConnectActivity activity) {
			super();
			this.p2pManager = p2pManager;
			this.channel = channel;
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
				intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
			} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION
					.equals(action)) {
				// Call WifiP2pManager.requestPeers() to get a list of
				// current peers
				if (p2pManager != null) {
					p2pManager.requestPeers(channel, activity);
				}

			} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION
					.equals(action)) {
				// Respond to new connection or disconnections
				NetworkInfo networkInfo = intent
						.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
				// A connected network leads to onConnectionInfoAvailable and the config send; a
				// disconnect restarts discovery.
				if (networkInfo.isConnected()) {
					p2pManager.requestConnectionInfo(channel, activity);
				} else {
					// It's a disconnect
					activity.resetData();
				}
			} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION
					.equals(action)) {
				WifiP2pDevice thisDevice = intent
						.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);

			}
		}
	}

}
