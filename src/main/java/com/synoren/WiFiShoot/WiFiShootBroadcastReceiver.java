/*
 * Dispatches each Wi-Fi Direct broadcast by its action to one listener kept in the process-wide
 * Single. State changes go straight to the state listener. Peer and connection changes make the
 * shared WifiP2pManager fetch data asynchronously on the shared channel for the matching listener.
 * Device changes pass the device extra on. Listeners are read through get() on every broadcast;
 * the peer, connection, connection-info and device listeners are skipped when null.
 */
package com.synoren.WiFiShoot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import com.synoren.WiFiShoot.Singleton.Single;
import com.synoren.WiFiShoot.Singleton.WiFiP2pConnectedListener;
import com.synoren.WiFiShoot.Singleton.WiFiP2pDeviceListener;

/**
 * Turns the Wi-Fi Direct broadcasts into calls to the listeners that Single holds.
 */
public class WiFiShootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Single single = Single.get();

		if(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
			// -1 stands for a missing extra; it and every state other than enabled are reported as
			// disabled.
			int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
			if(state == WifiP2pManager.WIFI_P2P_STATE_ENABLED)
				single.mWifiP2pStateListener.get().OnWiFiP2pEnabled();
			else
				single.mWifiP2pStateListener.get().OnWiFiP2pDisabled();

		}else if(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
			// requestPeers answers later through the listener with the current peer list; nothing
			// is requested while no listener is registered.
			WifiP2pManager.PeerListListener peerListener = single.mPeerListListener.get();
			if(peerListener!=null)
				single.mWifiP2pManager.requestPeers(single.mChannel, peerListener);

		}else if(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
			NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
			// Only a connected network triggers anything, so disconnection broadcasts are dropped;
			// the connected callback runs before connection info is requested.
			if(networkInfo!=null && networkInfo.isConnected()) {
				WiFiP2pConnectedListener connectedListener = single.mWifiP2pConnectedListener.get();
				if(connectedListener!=null)
					connectedListener.OnWiFiP2pConnected();
				WifiP2pManager.ConnectionInfoListener infoListener = single.mConnectionInfoListener.get();
				if(infoListener!=null)
					single.mWifiP2pManager.requestConnectionInfo(single.mChannel, infoListener);
			}

		}else if(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
			// The extra carries this device's name, address and status, as showsThisDevice in
			// ScreensTest supplies it.
			WiFiP2pDeviceListener deviceListener = single.mWifiP2pDeviceInterface.get();
			if(deviceListener!=null)
				deviceListener.OnWifiP2PDeviceInfoAvailable((WifiP2pDevice) intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE));
		}
	}
}
