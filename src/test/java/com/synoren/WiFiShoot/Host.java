package com.synoren.WiFiShoot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;

import com.synoren.WiFiShoot.Singleton.Single;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import wifidirect.ShadowWifiDirect;

/** Plays the system's part for the tests: starts screens, sends the Wi-Fi Direct broadcasts */
class Host {

	/** Starts the activity with a fresh process-wide Single, as a new process would */
	static <T extends Activity> T launch(Class<T> activity, Intent intent) throws Exception {
		Field me = Single.class.getDeclaredField("me");
		me.setAccessible(true);
		me.set(null, null);
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
	}

	static void wifiP2p(int state) {
		broadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_STATE, state));
	}

	static ShadowWifiDirect p2p() {
		return Shadow.extract(Single.get().mWifiP2pManager);
	}

	/** The dialog that the activity shows under the tag, null if none */
	static AlertDialog dialog(Activity activity, String tag) {
		ShadowLooper.idleMainLooper();
		DialogFragment frag = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
		return frag == null ? null : (AlertDialog) frag.getDialog();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}
}
