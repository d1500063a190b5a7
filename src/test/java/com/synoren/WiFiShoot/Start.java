package com.synoren.WiFiShoot;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * Starts the app in its host, Robolectric, as Android does, and prints what the screen shows:
 * mvn -q test -Dtest=Start [-Dshare=FILE_PATH_OR_HTTP_LINK]
 * Not a test: surefire's default includes leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws InterruptedException {
		String share = System.getProperty("share");
		Activity activity;
		if (share == null || share.isEmpty()) {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		} else {
			Intent send = new Intent(Intent.ACTION_SEND);
			if (share.startsWith("http")) send.setType("text/plain").putExtra(Intent.EXTRA_TEXT, share);
			else send.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(share)));
			activity = Robolectric.buildActivity(SendActivity.class, send).setup().get();
		}
		// the sticky broadcast that the system hands a new receiver while Wi-Fi Direct is enabled
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
				.putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
		// let the files be fetched in the background
		for (int i = 0; i < 100 && activity.getFragmentManager().findFragmentByTag("_tag_download_dialog_fragment_") != null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
		System.out.println("== " + activity.getTitle() + (activity.isFinishing() ? " (closed)" : ""));
		print(activity.getWindow().getDecorView());
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
				System.out.println("== dialog");
				print(((DialogFragment) f).getDialog().getWindow().getDecorView());
			}
		}
	}

	private static void print(View v) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
