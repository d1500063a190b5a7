/*
 * Foreground service that runs one Wi-Fi Direct transfer. The group owner starts a KryoNet server,
 * and the other peer starts a client that connects to the owner's address; either side may send or
 * receive. Listener callbacks come in through NetworkCallbacks. New files are gathered in
 * filesList, and progress is stored and pushed to the notification every 333 ms by a scheduled
 * executor. complete stops that executor, passes the files to the media scanner, posts the outcome
 * and stops the service. A start with the cancel extra closes the active endpoint and forces a
 * failed completion.
 */
package com.synoren.WiFiShoot.Service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.synoren.WiFiShoot.R;
import com.synoren.WiFiShoot.Singleton.Single;
import com.synoren.WiFiShoot.Utils;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Server;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ShootService extends Service implements NetworkCallbacks {
	private static final String    TAG     = "ShootService";
	private static final String  IS_SENDER = "is_sender";
	private static final String  P2P_INFO  = "p2p_info";
	private static final String  FILES     = "files";
	private static final String  CANCEL    = "cancel";
	private static final int     KBYTE     = 1024;
	/**
	 * Both endpoint buffers are 520 KB, larger than the 256 KB chunks the sender writes.
	 */
	private static final int     BUFFER_SIZE = 520 * KBYTE;
	private static final int  TCP_PORT   = 54595;
	private static final int  TIMEOUT    = 5000;

	private boolean isSender;
	private String[] files;
	private WifiP2pInfo info;
	private Server server;
	private Client client;
	private ArrayList<File> filesList = new ArrayList<File>();
	private ShootNotifications notifications;
	private ScheduledExecutorService exec;
	/**
	 * currentFile and progress_percent are written by the network callbacks and read by the
	 * executor's task.
	 */
	private String currentFile;
	private int progress_percent = 0;
	private Runnable updateNotificationPercentage = new Runnable() {
		@Override
		public void run() {
			notifications.notifyPercentage(progress_percent, currentFile);
		}
	};

	public static Intent getStartIntent(Context context, WifiP2pInfo info, boolean isSender, String[] filepaths) {
		Intent i = new Intent(context, ShootService.class);
		Bundle b = new Bundle();
		b.putBoolean(IS_SENDER, isSender);
		b.putParcelable(P2P_INFO, info);
		// File paths are added only for the sender; a receiver gets null for files.
		if (isSender) b.putStringArray(FILES, filepaths);
		i.putExtras(b);
		return i;
	}

	public static Intent getCancelIntent(Context context) {
		Intent i = new Intent(context, ShootService.class);
		Bundle b = new Bundle();
		b.putBoolean(CANCEL, true);
		i.putExtras(b);
		return i;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) return Service.START_NOT_STICKY;
		Bundle b = intent.getExtras();
		if (b == null) return Service.START_NOT_STICKY;

		// A cancel intent carries no role or info, so isSender reads false and info and files are
		// null, and notifications is rebuilt with that.
		isSender = b.getBoolean(IS_SENDER);
		info = b.getParcelable(P2P_INFO);
		files = b.getStringArray(FILES);

		notifications = new ShootNotifications(this, isSender);

		if (b.containsKey(CANCEL)) {
			// Only one of client or server is created per start, chosen by group ownership.
			if (client != null) {
				client.close();
				client.stop();
			} else if (server != null) {
				server.close();
				server.stop();
			}
			// force complete
			complete(false);

		} else {

			// bind and connect block, so networking runs on its own thread; client.connect waits
			// up to TIMEOUT ms.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (info.isGroupOwner) {
							Log.d(TAG, "Starting server");

							server = new Server(BUFFER_SIZE, BUFFER_SIZE);

							Network.register(server);

							server.addListener(NetworkListener.getListener(isSender, files, ShootService.this));
							server.bind(TCP_PORT);
							server.start();

						} else {
							Log.d(TAG, "Starting client");
							client = new Client(BUFFER_SIZE, BUFFER_SIZE);
							// The client's update thread is started before connect so the
							// connection can complete.
							client.start();
							Network.register(client);
							client.addListener(NetworkListener.getListener(isSender, files, ShootService.this));
							client.connect(TIMEOUT, info.groupOwnerAddress, TCP_PORT);
						}
					} catch (IOException e) {
						Log.e(TAG, "IOException: " + e.getMessage());

						// The awaiting notification is posted first, then complete(false) replaces
						// it with the failure notice.
						notifications.notifyAwaiting();
						complete(false);
					}
				}
			}, "ServiceThread").start();

			// Runs at once on the calling thread while the network thread is still starting.
			startForeground(ShootNotifications.NOTIFICATION_ID, notifications.getAwaitingNotification());
		}
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "service onDestroy");
		Single.removeP2pGroup();
		super.onDestroy();
	}

	@Override
	public void newFile(File file) {
		filesList.add(file);
		currentFile = file.getName();
		// Shows the new name right away with the last known percent instead of waiting for the
		// next tick.
		notifications.notifyPercentage(progress_percent, currentFile);
	}

	@Override
	public void updateProcess(int percent) {
		// The executor is created on the first progress report; later reports only store the
		// value.
		if (exec == null) {
			exec = Executors.newSingleThreadScheduledExecutor();
			exec.scheduleWithFixedDelay(updateNotificationPercentage, 333, 333, TimeUnit.MILLISECONDS);
		}
		progress_percent = percent;
	}

	@Override
	public void complete(boolean isSuccess) {
		if (exec != null) {
			exec.shutdown();
			try {
				// Waits up to 555 ms so a running update ends before the final notification is
				// posted.
				exec.awaitTermination(555, TimeUnit.MILLISECONDS);
			} catch (InterruptedException ignored) {}
		}
		stopForeground(true);

		// Every file seen by newFile, sent or received, is passed to the media scanner.
		String[] filepaths = new String[filesList.size()];
		for (int i = 0 ; i < filepaths.length ; i++) filepaths[i] = filesList.get(i).getAbsolutePath();
		MediaScannerConnection.scanFile(getApplicationContext(), filepaths, null, null);

		if (isSuccess) {
			// show an intent to open the file, only if
			PendingIntent pendingIntent = null;

			// if in receiving mode
			if (!isSender) {
				// Receiver only: tapping opens the first received file, with the MIME type taken
				// from its path.
				Uri uri = Uri.fromFile(filesList.get(0));
				Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
				openFileIntent.setDataAndType(uri, Utils.getMimeType(filepaths[0]));
				pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, openFileIntent, 0);
			}

			// More than one file gives a count, e.g. 3 files formats no_files with 3; otherwise
			// the text is the first file's name.
			String s = filesList.size() > 1
							? getString(R.string.no_files, filesList.size())
							: filesList.get(0).getName()
							;
			notifications.notifySuccess(s, pendingIntent);
		} else {
			notifications.notifyFail();
		}
		// Stopping the service leads to onDestroy.
		stopSelf();
	}
}
