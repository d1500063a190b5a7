/*
 * Shows the shutter-button screen for an established Wi-Fi Direct connection. Instantiate stores
 * the connection info in the fragment arguments, and onCreateView attaches that same info to the
 * button as its tag, so the hosting activity can read it back from the clicked view.
 */
package com.synoren.WiFiShoot.GUI;

import android.app.Fragment;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.synoren.WiFiShoot.R;

public class ConnectorFragment extends Fragment {
	public static final String TAG = "_connector_fragment_";
	public static final String version = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvzarjzZ4qEt8cR";
	private static final String KEY_WIFI_P2P_INFO = "_key_wifi_p2p_info_";

	public static ConnectorFragment Instantiate(WifiP2pInfo info) {
		ConnectorFragment frag = new ConnectorFragment();
		Bundle args = new Bundle();
		args.putParcelable(KEY_WIFI_P2P_INFO, info);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_connect, null);
		// shutter button
		ImageButton btn = (ImageButton) v.findViewById(R.id.btn_shoot);
		// The tag carries the connection info, so the activity's click handler needs no reference
		// to this fragment to know which connection to use.
		btn.setTag(getArguments().getParcelable(KEY_WIFI_P2P_INFO));
		// The host activity must implement View.OnClickListener, or this cast throws
		// ClassCastException when the view is created.
		btn.setOnClickListener((View.OnClickListener) getActivity());

		return v;
	}
}
