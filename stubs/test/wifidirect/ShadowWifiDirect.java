/*
 * Stand-in for the phone's Wi-Fi Direct service, where Robolectric's WifiP2pManager shadow stops
 * short: discoverPeers (its listener kept) and cancelConnect succeed, requestPeers answers with
 * the peers handed to setPeers, connect keeps its config for getLastConfig, and removeGroup
 * forgets the group that requestGroupInfo answers with. Callbacks come on the looper given to
 * initialize.
 */
package wifidirect;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

@Implements(WifiP2pManager.class)
public class ShadowWifiDirect extends ShadowWifiP2pManager {
	private Handler handler;
	private WifiP2pDeviceList peers = new WifiP2pDeviceList();
	private WifiP2pConfig lastConfig;
	private WifiP2pManager.ActionListener discoveryListener;

	@Implementation
	@Override
	protected WifiP2pManager.Channel initialize(Context context, Looper looper, WifiP2pManager.ChannelListener listener) {
		handler = new Handler(looper);
		return super.initialize(context, looper, listener);
	}

	@Implementation
	protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
		discoveryListener = listener;
		succeed(listener);
	}

	@Implementation
	protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
		lastConfig = null;
		succeed(listener);
	}

	@Implementation
	@Override
	protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
		lastConfig = config;
		super.connect(channel, config, listener);
	}

	@Implementation
	@Override
	protected void removeGroup(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
		setGroupInfo(channel, null);
		super.removeGroup(channel, listener);
	}

	@Implementation
	protected void requestPeers(WifiP2pManager.Channel channel, final WifiP2pManager.PeerListListener listener) {
		final WifiP2pDeviceList answer = new WifiP2pDeviceList(peers);
		handler.post(new Runnable() {
			public void run() {
				listener.onPeersAvailable(answer);
			}
		});
	}

	/** The peers that the next requestPeers answers with */
	public void setPeers(WifiP2pDevice... devices) {
		peers = new WifiP2pDeviceList(new ArrayList<WifiP2pDevice>(Arrays.asList(devices)));
	}

	public WifiP2pConfig getLastConfig() {
		return lastConfig;
	}

	/** The listener of the last discoverPeers, null before one */
	public WifiP2pManager.ActionListener getDiscoveryListener() {
		return discoveryListener;
	}

	private void succeed(final WifiP2pManager.ActionListener listener) {
		if (listener != null) handler.post(new Runnable() {
			public void run() {
				listener.onSuccess();
			}
		});
	}
}
