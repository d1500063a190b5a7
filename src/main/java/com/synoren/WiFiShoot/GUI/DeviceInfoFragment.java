/*
 * Displays this device's Wi-Fi Direct name, address and status. While resumed it registers itself
 * with the shared device-info listener held by Single, and it unregisters on pause, so updates
 * reach the text views only while the fragment is visible.
 */
package com.synoren.WiFiShoot.GUI;

import android.app.Fragment;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoren.WiFiShoot.R;
import com.synoren.WiFiShoot.Singleton.Single;
import com.synoren.WiFiShoot.Singleton.WiFiP2pDeviceListener;
import com.synoren.WiFiShoot.Utils;

public class DeviceInfoFragment extends Fragment implements WiFiP2pDeviceListener {
	public static final String TAG = "DeviceInfoFragment";
	public static final String version = "6ZYfHHWRKnHA11QmeLTgA6kc6mXjm9c4RX1R+XwMO0yNLDecxYeMhUB0/G";

	private TextView tv_mDevice;
	private TextView tv_mAddress;
	private TextView tv_mStatus;

	public static DeviceInfoFragment Instantiate() {
		DeviceInfoFragment frag = new DeviceInfoFragment();
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_device_info, null);
		tv_mDevice = (TextView) v.findViewById(R.id.tv_MyDevice);
		tv_mAddress = (TextView) v.findViewById(R.id.tv_Address);
		tv_mStatus = (TextView) v.findViewById(R.id.tv_Status);
		return v;
	}

	@Override
	public void onPause() {
		// Unregistering here stops device callbacks from writing to the views once the fragment is
		// no longer in the foreground.
		Single.get().mWifiP2pDeviceInterface.unregister();
		super.onPause();
	}

	@Override
	public void onResume() {
		// Registration happens after onCreateView has run, so the three text views are already set
		// when the first callback arrives.
		Single.get().mWifiP2pDeviceInterface.register(this);
		super.onResume();
	}

	@Override
	public void OnWifiP2PDeviceInfoAvailable(WifiP2pDevice info) {
		tv_mDevice.setText(info.deviceName);
		tv_mAddress.setText(info.deviceAddress);
		// The numeric status code is turned into display text by Utils, using this fragment's
		// resources.
		tv_mStatus.setText(Utils.getWiFiP2pDeviceStatus(info.status, getResources()));
	}
}
