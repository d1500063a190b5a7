package com.synoren.WiFiShoot;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.synoren.WiFiShoot.GUI.ConnectorFragment;
import com.synoren.WiFiShoot.GUI.DeviceInfoFragment;
import com.synoren.WiFiShoot.GUI.PeerListFragment;
import com.synoren.WiFiShoot.GUI.dialogs.DownloadDialogFragment;
import com.synoren.WiFiShoot.GUI.dialogs.ErrorDialog;
import com.synoren.WiFiShoot.GUI.dialogs.SettingsDialogFragment;
import com.synoren.WiFiShoot.Service.ShootService;
import com.synoren.WiFiShoot.Singleton.Single;
import com.synoren.WiFiShoot.Singleton.WiFiP2pConnectedListener;
import com.synoren.WiFiShoot.Singleton.WiFiP2pDeviceListener;
import com.synoren.WiFiShoot.Singleton.WiFiP2pStateListener;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class MainActivity extends Activity implements
		WiFiP2pStateListener,
		WiFiP2pConnectedListener,
		WifiP2pManager.ConnectionInfoListener,
		View.OnClickListener,
		WifiP2pManager.ActionListener,
		WifiP2pManager.PeerListListener,
		WiFiP2pDeviceListener
{
	private static final String TAG = "WiFiShoot_MainActivity";

	boolean isSender;			// if true this is the file sender
	boolean isPaused = true;
	boolean isServiceStarted = false;
	private String[] files = null;
	private BackgroundIntentHandler task = null;
	private ArrayList<String> dialogTagList = new ArrayList<String>();

	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// prepare the view and init the listeners
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);
		setTitle(R.string.title_activity_recv);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(R.id.frame_top, DeviceInfoFragment.Instantiate(), DeviceInfoFragment.TAG);
		ft.add(R.id.frame_bottom, PeerListFragment.Instantiate(isSender), PeerListFragment.TAG);
		ft.commit();
		Single.init(getApplicationContext());
		
		// show tutorial on first launch
		if(VersionManager.isFirstLaunch(this))  {
			Intent i = new Intent(getApplicationContext(), TutorialActivity.class);
			startActivity(i);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tutorial_menu, menu);
		MenuItem ok = menu.findItem(R.id.menu_OK); ok.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(MenuHandler.onMenuItemSelected(this, item)) {
			return true;
		}else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onPause() {
		isPaused = true;
		if(task!=null) task.cancel(true);
		dismissDialogIfExist(null);
		unregisterEverything();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		if(isSender) {
			runIntentHandler();
		}else {
			registerEverything();
		}
	}

	/** This function registers all listeners */
	private void registerEverything() {
		Single.get().mWifiP2pStateListener.register(this);
		Single.get().mWifiP2pConnectedListener.register(this);
		Single.get().mConnectionInfoListener.register(this);
		registerReceiver(Single.get().mBroadcastReceiver, Single.get().mIntentFilter);
	}
	
	/** This function disable/remove all listeners */
	private void unregisterEverything() {
		try {
			Single.get().mWifiP2pStateListener.unregister();
			Single.get().mWifiP2pConnectedListener.unregister();
			Single.get().mConnectionInfoListener.unregister();
			if(!isServiceStarted) Single.removeP2pGroup();
			unregisterReceiver(Single.get().mBroadcastReceiver);
		}catch(Exception e) {}
	}
	
	/** Dismisses the dialog with the given tag, or every tracked dialog if the tag is null */
	private void dismissDialogIfExist(String tagToDismiss) {
		if(tagToDismiss==null) {
			for(String str : dialogTagList) {
				if(str!=null) dismissDialogIfExist(str);
			}
			dialogTagList.clear();
		}else {
			DialogFragment frag = (DialogFragment) getFragmentManager().findFragmentByTag(tagToDismiss);
			if(frag!=null) {
				frag.dismiss();
				getFragmentManager().beginTransaction().remove(frag).commit();
			}
		}
	}
	
	/**
	 * A function that shows the Error message to the user. This is used to guarantee
	 * that if the application is paused, the error dialog isn't called.
	 * 
	 * @param msg String with the error message
	 */
	private void showErrorMessage(String msg) {
		if(!isPaused) {
			dismissDialogIfExist(null);
			// show a friendly error message to the user (as a dialog)
			dialogTagList.add(ErrorDialog.TAG);
			ErrorDialog.newInstance(msg).show(getFragmentManager(), ErrorDialog.TAG);
			unregisterEverything();
		}
	}
	
	/**
	 * A function to show the dialog asking to user to turn the wifi on.
	 * This is used to guarantee the dialog is shown only if the application
	 * is NOT paused.
	 */
	private void showWiFiSettingsMessage() {
		if(!isPaused) {
			// show a friendly settings message to the user (as a dialog)
			dialogTagList.add(SettingsDialogFragment.TAG);
			SettingsDialogFragment.newInstance().show(getFragmentManager(), SettingsDialogFragment.TAG);
		}
	}
	
	private void showDownloadingMessage() {
		if(!isPaused) {
			// show a friendly downloading message to the user (as a dialog)
			dialogTagList.add(DownloadDialogFragment.TAG);
			DownloadDialogFragment.newInstance().show(getFragmentManager(), DownloadDialogFragment.TAG);
		}
	}

	/**
	 * Wifi P2P (Still enabled/Still Disabled)
	 */

	/**
	 * Called as soon as the WiFi P2P is Enabled.
	 */
	@Override
	public void OnWiFiP2pEnabled() {
		dismissDialogIfExist(SettingsDialogFragment.TAG);
		Single.get().mWifiP2pManager.discoverPeers(Single.get().mChannel, this);
	}
	@Override
	public void OnWiFiP2pDisabled() {
		showWiFiSettingsMessage();
	}

	/**
	 * Wifi P2P Connected
	 */
	@Override
	public void OnWiFiP2pConnected() {
		Fragment frag = getFragmentManager().findFragmentByTag(PeerListFragment.TAG);
		if(frag!=null) {
			getFragmentManager().beginTransaction()
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
				.remove(frag)
				.commit();
		}
	}
	
	@Override
	public void OnWifiP2PDeviceInfoAvailable(WifiP2pDevice device) {
		// ignore this event
	}
	
	/**
	 * WifiP2pManager.ConnectionInfoListener
	 */
	@Override
	public void onConnectionInfoAvailable(final WifiP2pInfo info) {
		if (info.isGroupOwner) {
			// the group owner starts the service straight away
			Log.d(TAG, "Starting Service");
			Intent i = ShootService.getStartIntent(getApplicationContext(), info, isSender, files);
			startService(i);
			isServiceStarted = true;
			finish();
		}
				
		// without the group owner address the connection failed
		else if( info.groupOwnerAddress == null ) {
			showErrorMessage(getString(R.string.MSG_wifi_direct_fail));
		}
		
		// Display the button R.id.btn_shoot to connect
		else {
			Log.d(TAG, "Starting ConnectorFragment");
			getFragmentManager().beginTransaction()
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.replace(R.id.frame_bottom, ConnectorFragment.Instantiate(info), ConnectorFragment.TAG)
				.commit();
		}
	}

	/**
	 * Handles the pressed button and start the file send/receive
	 * process. After that it quits itself because its not usefull
	 * anymore.
	 */
	@Override
	public void onClick(View view) {
		if( view.getId() == R.id.btn_shoot ) {
			WifiP2pInfo info = (WifiP2pInfo) view.getTag();
			Intent i = ShootService.getStartIntent(getApplicationContext(), info, isSender, files);
			startService(i);
			isServiceStarted = true;
			finish();
		}
	}
	
	/*
	 * Other callbacks that come from WifiP2P listeners
	 */

	@Override
	public void onFailure(int reason) {
		// ignore this event
	}
	
	@Override
	public void onSuccess() {
		// ignore this event
	}

	@Override
	public void onPeersAvailable(WifiP2pDeviceList peers) {
		// ignore this event
	}
	
	/**
	 * Starts extracting the files from the intent in background (sender only)
	 */
	
	private void runIntentHandler() {
		if(isSender&&!isPaused) {
			task = new BackgroundIntentHandler();
			task.execute();
		}
	}
	private class BackgroundIntentHandler extends AsyncTask<Integer, Integer, String[]> {
		@Override
		protected void onPreExecute() {
			showDownloadingMessage();
			findViewById(android.R.id.content).postDelayed(new Runnable() {
				public void run() {
					DownloadDialogFragment frag = (DownloadDialogFragment) getFragmentManager().findFragmentByTag(DownloadDialogFragment.TAG);
					if(frag!=null)
						frag.setTextToDownloading();
				}
			}, 666);
		}

		@Override
		protected String[] doInBackground(Integer... params) {
			try {
				return FileIntentHandler.getFiles(MainActivity.this.getApplicationContext(), MainActivity.this.getIntent());
			} catch (FileNotFoundException e) {
				final String msg = e.getMessage();
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showErrorMessage(msg);
					}
				});
			} catch (final IllegalArgumentException e) {
				final String msg = e.getMessage();
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showErrorMessage(msg);
					}
				});
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			dismissDialogIfExist(DownloadDialogFragment.TAG);
			if(result != null) {
				if(result.length>0) {
					for(String s : result) Log.d(TAG, s);
					files = result;
					registerEverything();
				}else {
					String str = getString(R.string.MSG_file_not_found);
					showErrorMessage(str);
				}
			}
		}		
	}
	
}
