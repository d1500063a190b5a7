/*
 * Sender variant of MainActivity; isSender is set before super.onCreate, which passes it to
 * PeerListFragment.
 */
package com.synoren.WiFiShoot;

import android.os.Bundle;

public class SendActivity extends MainActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		isSender = true;
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_activity_send);
	}
}
