/*
 * Lists nearby Wi-Fi Direct peers and lets the user connect to, cancel or disconnect from one by
 * tapping it. While resumed, the fragment is registered as the peer-list listener held by Single,
 * and each peer update replaces the adapter contents. A tap branches on the peer's status;
 * connecting sets a group-owner intent chosen by the sender flag in the arguments. All Wi-Fi
 * Direct calls go through the manager and channel shared via Single, with null action listeners,
 * so their results are not reported back here.
 */
package com.synoren.WiFiShoot.GUI;

import android.app.ListFragment;
import android.content.Context;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synoren.WiFiShoot.R;
import com.synoren.WiFiShoot.Singleton.Single;
import com.synoren.WiFiShoot.Utils;

public class PeerListFragment extends ListFragment implements WifiP2pManager.PeerListListener {
	public static final String TAG = "_tag_peer_list_fragment_";
	public static final String version = "2Evx6gjc+ESxSmyhRAPZFY8bjWUJ8/6eUc1G9TQnXWXOedkiAjPJSTahQ6D";
	public static final String ARG_IS_SENDER = "_arg_is_sender_";
	private MyViewAdapter adapter;

	/**
	 * The isSender flag is kept in the arguments so ConnectTo can read it later, even after the
	 * fragment is recreated.
	 */
	public static PeerListFragment Instantiate(boolean isSender) {
		PeerListFragment frag = new PeerListFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_IS_SENDER, isSender);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onPause() {
		// Hides the searching message while paused; it shows again once the list is empty after
		// resuming.
		getListView().getEmptyView().setVisibility(View.GONE);
		Single.get().mPeerListListener.unregister();
		super.onPause();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// This text is shown whenever the adapter holds no peers.
		setEmptyText(getString(R.string.tv_searching));
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		// The adapter is created only once and then reused, so the last peer list survives a pause
		// and resume; it starts out empty.
		if (adapter == null)
			adapter = new MyViewAdapter(getActivity());
		setListAdapter(adapter);
		Single.get().mPeerListListener.register(this);
		super.onResume();
	}

	@Override
	public void onPeersAvailable(WifiP2pDeviceList peers) {
		if (peers != null) {
			if (adapter == null) {
				adapter = new MyViewAdapter(getActivity(), peers.getDeviceList().toArray(new WifiP2pDevice[peers.getDeviceList().size()]));
				setListAdapter(adapter);
			} else {
				adapter.clear();
				adapter.addAll(peers.getDeviceList());
				adapter.notifyDataSetChanged();
			}
		} else {
			if (adapter != null) {
				adapter.clear();
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// get device state
		int status = ((WifiP2pDevice) getListAdapter().getItem(position)).status;

		// if is connected, disconnect
		// if is invited, cancel
		// else, connect to that device

		switch (status) {
			// A connected peer is dropped by removing the whole Wi-Fi Direct group, not only the
			// link to that one device.
			case WifiP2pDevice.CONNECTED:
				Single.get().mWifiP2pManager.removeGroup(Single.get().mChannel, null);
				break;

			// A pending invitation is withdrawn with cancelConnect.
			case WifiP2pDevice.INVITED:
				Single.get().mWifiP2pManager.cancelConnect(Single.get().mChannel, null);
				break;

			// we only allow connecting if a previous attempt failed or the device is available
			case WifiP2pDevice.FAILED:
				// Any status with no case here, such as UNAVAILABLE, leaves the tap without
				// effect.
				ConnectTo(position);
				break;

			case WifiP2pDevice.AVAILABLE:
				ConnectTo(position);
				break;
		}
	}

	/**
	 * Builds a push-button WPS connection request for the tapped peer's address.
	 */
	private void ConnectTo(int position) {
		WifiP2pDevice device = (WifiP2pDevice) getListAdapter().getItem(position);
		WifiP2pConfig config = new WifiP2pConfig();
		config.deviceAddress = device.deviceAddress;
		config.wps.setup = WpsInfo.PBC;

		// groupOwnerIntent runs from 0 to 15: a sender asks for 0 so the peer tends to become
		// group owner, and a receiver asks for 15 to become owner itself.
		if (getArguments().getBoolean(ARG_IS_SENDER))
			config.groupOwnerIntent = 0;
		else
			config.groupOwnerIntent = 15;

		Single.get().mWifiP2pManager.connect(Single.get().mChannel, config, null);
	}

	/**
	 * The row resource is 0 because getView builds every row itself from fragment_peer_list_item.
	 */
	private class MyViewAdapter extends ArrayAdapter<WifiP2pDevice> {

		public MyViewAdapter(Context context, WifiP2pDevice[] objects) {
			super(context, 0, objects);
		}

		public MyViewAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; new rows come from newView, which always sets a Holder
			// tag, so the cast below succeeds.
			if (convertView == null)
				convertView = newView((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));

			Holder h = (Holder) convertView.getTag();
			h.title.setText(getItem(position).deviceName);
			h.subtitle.setText(Utils.getWiFiP2pDeviceStatus(getItem(position).status, getResources()));

			return convertView;
		}

		/**
		 * The Holder caches the two text views so getView does not repeat findViewById for every
		 * row.
		 */
		private View newView(LayoutInflater inflater) {
			View v = inflater.inflate(R.layout.fragment_peer_list_item, null);
			Holder h = new Holder();
			h.title = (TextView) v.findViewById(R.id.title);
			h.subtitle = (TextView) v.findViewById(R.id.subtitle);
			v.setTag(h);
			return v;
		}

		private class Holder {
			TextView title;
			TextView subtitle;
		}
	}
}
