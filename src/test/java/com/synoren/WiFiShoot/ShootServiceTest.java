/*
 * Runs two ShootService instances in one process over loopback, one as group owner and one as
 * client, and checks the files that land in the WiFiShoot folder and the notifications posted.
 * RecordingNotifications keeps every notification, because both services post through one
 * NotificationManager. start builds a service from a WifiP2pInfo and, for the owner, waits until a
 * live thread named Server exists before the other side starts; awaitStopped polls until every
 * given service stopped itself. Failing transfers and Kryo's refusal of unregistered classes are
 * tested too.
 */
package com.synoren.WiFiShoot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pInfo;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryonet.Client;
import com.synoren.WiFiShoot.Service.Network;
import com.synoren.WiFiShoot.Service.ShootService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShootServiceTest.RecordingNotifications.class)
public class ShootServiceTest {
	/** Both services share this process's NotificationManager: keep every notification they post */
	@Implements(NotificationManager.class)
	public static class RecordingNotifications extends ShadowNotificationManager {
		/**
		 * Static so one list spans both services; synchronized because posts may come from the
		 * services' own threads.
		 */
		static final List<Notification> posted = new ArrayList<Notification>();

		@Implementation
		@Override
		protected void notify(String tag, int id, Notification notification) {
			synchronized (posted) {
				posted.add(notification);
			}
			super.notify(tag, id, notification);
		}
	}

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void sendsEveryFileInBothRoles() throws Exception {
		// The sizes differ, and each file's bytes come from a Random seeded with its size, 1000
		// and 614400.
		File a = write("a.jpg", 1000), b = write("b.mp4", 600 * 1024);
		String[] files = { a.getPath(), b.getPath() };
		RecordingNotifications.posted.clear();

		// The owner receives and the client sends.
		ServiceController<ShootService> receiver = start(true, false, files);
		ServiceController<ShootService> sender = start(false, true, files);
		awaitStopped(receiver, sender);
		File folder = Utils.getWiFiShootFolder();
		// Both files arrive under their own names in the WiFiShoot folder.
		assertSame(a, new File(folder, "a.jpg"));
		assertSame(b, new File(folder, "b.mp4"));

		// the other way round, one file of a name already taken
		ServiceController<ShootService> owner = start(true, true, new String[] { a.getPath() });
		ServiceController<ShootService> client = start(false, false, null);
		awaitStopped(owner, client);
		assertSame(a, new File(folder, "a_1.jpg"));
		assertSame(a, new File(folder, "a.jpg"));

		// Sending and receiving notices must name one of the files; Done notices carry a file name
		// or a count, and those with a content intent open a file as image/jpeg.
		int sending = 0, receiving = 0, awaiting = 0;
		Set<String> done = new HashSet<String>(), opened = new HashSet<String>();
		for (Notification n : RecordingNotifications.posted) {
			String title = title(n);
			if (title.equals("Awaiting connection")) awaiting++;
			else if (title.equals("Sending") || title.equals("Receiving")) {
				assertTrue(text(n), text(n).matches("[ab](_1)?\\.(jpg|mp4)"));
				if (title.equals("Sending")) sending++; else receiving++;
			} else if (title.equals("Done")) {
				done.add(text(n));
				if (n.contentIntent != null) {
					Intent open = shadowOf(n.contentIntent).getSavedIntent();
					assertEquals(Intent.ACTION_VIEW, open.getAction());
					assertEquals("image/jpeg", open.getType());
					opened.add(open.getData().getPath());
				}
			}
		}
		// Done texts are 2 files for the first run and a.jpg and a_1.jpg for single files; the
		// content intents open only the two received copies.
		assertEquals(new HashSet<String>(Arrays.asList("2 files", "a.jpg", "a_1.jpg")), done);
		assertEquals(new HashSet<String>(Arrays.asList(new File(folder, "a.jpg").getPath(), new File(folder, "a_1.jpg").getPath())), opened);
		// Four Awaiting connection notices in all, across the four services started.
		assertEquals(4, awaiting);
		assertTrue(sending > 0 && receiving > 0);
	}

	@Test
	public void failsWithoutServerAndOnCancel() throws Exception {
		// A client with no server listening fails and stops itself.
		ServiceController<ShootService> client = start(false, true, new String[] { write("a.jpg", 10).getPath() });
		awaitStopped(client);
		assertEquals("Transfer failed", title(lastNotification()));

		ServiceController<ShootService> server = start(true, false, null);
		// The server's foreground notice carries a Cancel action; replaying its saved intent as
		// the second start command stops the service.
		Notification awaiting = shadowOf(server.get()).getLastForegroundNotification();
		assertEquals("Awaiting connection", title(awaiting));
		assertEquals("Cancel", awaiting.actions[0].title.toString());
		Intent cancel = shadowOf(awaiting.actions[0].actionIntent).getSavedIntent();
		server.withIntent(cancel).startCommand(0, 2);
		awaitStopped(server);
		assertEquals("Transfer failed", title(lastNotification()));
		// The Server thread must end too, or the next owner's wait in start could find the old
		// thread.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return serverThread() == null;
			}
		});

		// the receiver's folder can't hold the file
		File folder = Utils.getWiFiShootFolder();
		// A plain file in place of the folder makes writing the received file fail.
		folder.delete();
		folder.createNewFile();
		try {
			ServiceController<ShootService> receiver = start(true, false, null);
			awaitStopped(receiver, start(false, true, new String[] { write("a.jpg", 10).getPath() }));
			assertEquals("Transfer failed", title(lastNotification()));
		} finally {
			// Removing the plain file lets getWiFiShootFolder make the folder again.
			folder.delete();
		}
	}

	@Test
	public void objectsOfUnregisteredClassesAreRefused() {
		Output out = new Output(64);
		// An unconfigured Kryo writes the Date with its class; a Kryo set up by Network.register
		// must refuse to read it.
		new Kryo().writeClassAndObject(out, new Date());
		Client client = new Client();
		Network.register(client);
		try {
			client.getKryo().readClassAndObject(new Input(out.toBytes()));
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	private ServiceController<ShootService> start(boolean isGroupOwner, boolean isSender, String[] files) throws Exception {
		WifiP2pInfo info = new WifiP2pInfo();
		info.groupFormed = true;
		info.isGroupOwner = isGroupOwner;
		// Loopback lets both sides meet inside this process.
		info.groupOwnerAddress = InetAddress.getLoopbackAddress();
		Intent intent = ShootService.getStartIntent(app, info, isSender, files);
		// startCommand(0, 1) delivers the intent as the service's first start.
		ServiceController<ShootService> service = Robolectric.buildService(ShootService.class, intent).create().startCommand(0, 1);
		if (isGroupOwner) {
			// the other phone connects once the server listens
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return serverThread() != null;
				}
			});
		}
		return service;
	}

	private static Thread serverThread() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The server is found by its thread name among all threads.
			if (t.getName().equals("Server") && t.isAlive()) return t;
		}
		return null;
	}

	private static void awaitStopped(final ServiceController<?>... services) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (ServiceController<?> s : services) {
					if (!shadowOf(s.get()).isStoppedBySelf()) return false;
				}
				return true;
			}
		});
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 20 s, then fails with timed out.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private File write(String name, int size) throws Exception {
		byte[] bytes = new byte[size];
		new Random(size).nextBytes(bytes);
		File f = new File(app.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes);
		out.close();
		return f;
	}

	private static void assertSame(File expected, File actual) throws Exception {
		assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
	}

	private Notification lastNotification() {
		// The last notice posted under id 42, since a later post under that id replaces the
		// earlier one.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(42);
	}

	private static String title(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	private static String text(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
