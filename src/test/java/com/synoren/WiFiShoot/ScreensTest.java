/*
 * Drives the main and tutorial screens through Robolectric, with Host playing the system: it
 * launches each activity with a fresh Single, sends the Wi-Fi Direct broadcasts and finds dialog
 * fragments by tag. The shadowed WifiP2pManager, reached through p2p(), records the discovery
 * listener and the last connect config, and answers peer, connection and group requests with what
 * a test set, so each test sets that data before broadcasting the change. The tests cover the
 * settings dialog, the first-launch tutorial, this device's panel, peer taps, starting the
 * transfer service after a connection, tutorial paging and the menu; tap, connect and device are
 * shared with ShareTest.
 */
package com.synoren.WiFiShoot;

import static com.synoren.WiFiShoot.Host.broadcast;
import static com.synoren.WiFiShoot.Host.click;
import static com.synoren.WiFiShoot.Host.dialog;
import static com.synoren.WiFiShoot.Host.launch;
import static com.synoren.WiFiShoot.Host.p2p;
import static com.synoren.WiFiShoot.Host.wifiP2p;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoren.WiFiShoot.Service.ShootService;
import com.synoren.WiFiShoot.Singleton.Single;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Tag of the dialog fragment that asks to turn Wi-Fi Direct on.
	 */
	private static final String SETTINGS = "_tag_settings_dialog_fragment_";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The launcher intent; with it MainActivity shows the title Receive, as the first test checks.
	 */
	private final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

	@Test
	public void receiveScreenAsksForWiFiDirectThenDiscoversPeers() throws Exception {
		MainActivity activity = launch(MainActivity.class, launcher);
		assertEquals("Receive", activity.getTitle());
		assertNotNull(activity.getFragmentManager().findFragmentByTag("DeviceInfoFragment"));
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		assertEquals("Searching for devices…", ((TextView) list.getEmptyView()).getText().toString());
		assertTrue(list.getEmptyView().isShown());

		// disabled: Yes opens the Wi-Fi settings
		shadowOf(app).clearNextStartedActivities();
		// No state broadcast has been sent yet, yet the settings dialog is already up. Clearing
		// the started activities first drops the tutorial that the first launch opens, so the next
		// started activity is the Wi-Fi settings screen.
		click(dialog(activity, SETTINGS), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		assertNull(dialog(activity, SETTINGS));
		// Leaving for the settings doesn't start discovery; only the enabled broadcast does.
		assertNull(p2p().getDiscoveryListener());

		// A disabled broadcast brings the dialog back; an enabled one dismisses it and starts
		// discovery with the activity as listener.
		wifiP2p(WifiP2pManager.WIFI_P2P_STATE_DISABLED);
		assertNotNull(dialog(activity, SETTINGS));
		wifiP2p(WifiP2pManager.WIFI_P2P_STATE_ENABLED);
		assertNull(dialog(activity, SETTINGS));
		assertEquals(activity, p2p().getDiscoveryListener());

		// No closes the screen
		wifiP2p(WifiP2pManager.WIFI_P2P_STATE_DISABLED);
		// No finishes the activity instead of only dismissing the dialog.
		click(dialog(activity, SETTINGS), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tutorialOpensOnTheFirstLaunchOnly() throws Exception {
		// Robolectric starts each test with empty preferences, so this launch sees no launched
		// flag and opens the tutorial.
		launch(MainActivity.class, launcher);
		assertEquals(TutorialActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Host resets Single but not the preferences, so the second launch finds the flag set and
		// starts nothing.
		launch(MainActivity.class, launcher);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void showsThisDevice() throws Exception {
		Activity activity = launch(MainActivity.class, launcher);
		// INVITED is shown as Invited, the entry of the WiFiP2pStatus array at that status value.
		WifiP2pDevice device = device("My phone", "02:00:00:00:00:01", WifiP2pDevice.INVITED);
		broadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, device));
		assertEquals("My phone", text(activity, R.id.tv_MyDevice));
		assertEquals("02:00:00:00:00:01", text(activity, R.id.tv_Address));
		assertEquals("Invited", text(activity, R.id.tv_Status));
	}

	@Test
	public void peerTapConnectsCancelsOrDisconnects() throws Exception {
		Activity activity = launch(MainActivity.class, launcher);
		// One peer for each status that a tap handles differently.
		p2p().setPeers(device("Available", "02:00:00:00:00:02", WifiP2pDevice.AVAILABLE),
				device("Invited", "02:00:00:00:00:03", WifiP2pDevice.INVITED),
				device("Connected", "02:00:00:00:00:04", WifiP2pDevice.CONNECTED),
				device("Failed", "02:00:00:00:00:05", WifiP2pDevice.FAILED));
		broadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		assertEquals(4, list.getCount());
		// Each peer is named after the word for its status, so equal title and subtitle show that
		// every row pairs a name with its own status.
		for (int i = 0; i < 4; i++) {
			TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title);
			TextView subtitle = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.subtitle);
			assertEquals(title.getText(), subtitle.getText());
		}

		// An available peer gets a config for its address with group owner intent 15, the highest,
		// whereas the sending screen in ShareTest asks for 0.
		tap(list, "Available");
		assertEquals("02:00:00:00:00:02", p2p().getLastConfig().deviceAddress);
		assertEquals(15, p2p().getLastConfig().groupOwnerIntent);
		// Tapping the invited peer leaves no recorded config, although the available peer's tap
		// had left one.
		tap(list, "Invited");
		assertNull(p2p().getLastConfig());
		// A failed peer is connected again just like an available one.
		tap(list, "Failed");
		assertEquals("02:00:00:00:00:05", p2p().getLastConfig().deviceAddress);

		p2p().setGroupInfo(Single.get().mChannel, new WifiP2pGroup());
		tap(list, "Connected");
		// The array starts with a non-null group, so null after the looper idles shows the
		// callback ran and reported that the group is gone.
		final WifiP2pGroup[] group = { new WifiP2pGroup() };
		Single.get().mWifiP2pManager.requestGroupInfo(Single.get().mChannel, new WifiP2pManager.GroupInfoListener() {
			public void onGroupInfoAvailable(WifiP2pGroup g) {
				group[0] = g;
			}
		});
		ShadowLooper.idleMainLooper();
		assertNull(group[0]);
	}

	@Test
	public void connectionStartsTheTransferOrFails() throws Exception {
		// group owner: the service starts at once
		Activity activity = connectedScreen(true, InetAddress.getLoopbackAddress());
		// As group owner the screen drops the peer list, hands over to ShootService at once and
		// finishes.
		assertNull(activity.getFragmentManager().findFragmentByTag("_tag_peer_list_fragment_"));
		assertEquals(ShootService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// the other side: the shoot button starts it
		activity = connectedScreen(false, InetAddress.getLoopbackAddress());
		// As the other side nothing starts until the shoot button is pressed.
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.btn_shoot).performClick();
		assertEquals(ShootService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// no group owner address
		activity = connectedScreen(false, null);
		// A null group owner address ends in the error dialog; its neutral button closes the
		// screen.
		AlertDialog error = dialog(activity, "_tag_error_dialog_fragment_");
		assertEquals("The Wi-Fi Direct connection failed", shadowOf(error).getMessage().toString());
		click(error, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tutorialPagesMove() throws Exception {
		Activity activity = launch(TutorialActivity.class, new Intent());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		String[] titles = activity.getResources().getStringArray(R.array.TutorialTitle);
		// Six pages, each titled from the TutorialTitle array, and the first page shows an image.
		assertEquals(6, pager.getAdapter().getCount());
		for (int i = 0; i < 6; i++) assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
		assertNotNull(((ImageView) pager.findViewById(R.id.image)).getDrawable());

		// Two nexts from page 0 reach page 2, and prev goes back to page 1.
		activity.findViewById(R.id.btn_next).performClick();
		activity.findViewById(R.id.btn_next).performClick();
		assertEquals(2, pager.getCurrentItem());
		activity.findViewById(R.id.btn_prev).performClick();
		assertEquals(1, pager.getCurrentItem());
		// The OK menu item closes the tutorial.
		shadowOf(activity).clickMenuItem(R.id.menu_OK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuOpensVideoAndTips() throws Exception {
		Activity activity = launch(MainActivity.class, launcher);
		shadowOf(app).clearNextStartedActivities();
		shadowOf(activity).clickMenuItem(R.id.menu_video);
		// The video item starts an activity for a link, and the tips item shows TipsDialog under
		// its class name as tag.
		assertEquals("http://www.youtube.com/watch?v=cJmdGaqlX0g", shadowOf(app).getNextStartedActivity().getDataString());
		shadowOf(activity).clickMenuItem(R.id.menu_tips);
		assertEquals(activity.getString(R.string.problems_tips), shadowOf(dialog(activity, "TipsDialog")).getMessage().toString());
	}

	/** Taps the peer of that name */
	static void tap(ListView list, String name) {
		// Clicks every peer of that name, then runs what the clicks posted on the main looper.
		for (int i = 0; i < list.getCount(); i++) {
			if (((WifiP2pDevice) list.getItemAtPosition(i)).deviceName.equals(name)) shadowOf(list).performItemClick(i);
		}
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Launches, enables Wi-Fi Direct and clears the services started so far, so the caller sees
	 * only the service started by the connection.
	 */
	private Activity connectedScreen(boolean isGroupOwner, InetAddress address) throws Exception {
		Activity activity = launch(MainActivity.class, launcher);
		wifiP2p(WifiP2pManager.WIFI_P2P_STATE_ENABLED);
		shadowOf(app).clearStartedServices();
		connect(isGroupOwner, address);
		return activity;
	}

	/** The system reports the connection with the info that requestConnectionInfo answers */
	static void connect(boolean isGroupOwner, InetAddress address) {
		// The info marks a formed group; the receiver gets it back when it calls
		// requestConnectionInfo on the connected broadcast.
		WifiP2pInfo info = new WifiP2pInfo();
		info.groupFormed = true;
		info.isGroupOwner = isGroupOwner;
		info.groupOwnerAddress = address;
		p2p().setConnectionInfo(Single.get().mChannel, info);
		// Only a connected NetworkInfo makes the receiver call the connected listener and request
		// the connection info.
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED);
		broadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, connected));
	}

	static WifiP2pDevice device(String name, String address, int status) {
		WifiP2pDevice device = new WifiP2pDevice();
		device.deviceName = name;
		device.deviceAddress = address;
		device.status = status;
		return device;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
