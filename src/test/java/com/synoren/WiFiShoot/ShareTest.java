/*
 * Tests how SendActivity and FileIntentHandler.getFiles turn shared intents into local file paths
 * and a transfer. Shared files are written to the app's files folder, content comes from a Gallery
 * provider registered for one test, and links are served by a local HttpServer whose handler
 * counts requests and can be held back by a latch. The tests cover sending a shared file to a
 * chosen peer, the download and error dialogs, taking a MediaStore path as is versus copying
 * streamed content into the cache, downloading a link once only, and the error message of each
 * unsupported share.
 */
package com.synoren.WiFiShoot;

import static com.synoren.WiFiShoot.Host.broadcast;
import static com.synoren.WiFiShoot.Host.click;
import static com.synoren.WiFiShoot.Host.dialog;
import static com.synoren.WiFiShoot.Host.launch;
import static com.synoren.WiFiShoot.Host.p2p;
import static com.synoren.WiFiShoot.Host.wifiP2p;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Tag of the dialog shown while the shared data is being prepared.
	 */
	private static final String DOWNLOAD = "_tag_download_dialog_fragment_";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Contents of every test file and every served response, so copies can be compared byte for
	 * byte.
	 */
	private final byte[] bytes = "picture bytes".getBytes();

	@Test
	public void sharedFileGoesToTheChosenPeer() throws Exception {
		File photo = file("photo.jpg");
		Activity activity = launch(SendActivity.class, new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo)));
		assertEquals("Send", activity.getTitle());
		// Preparing runs off the main thread; the loop waits up to about 5 s, 500 rounds of 10 ms,
		// for the download dialog to go away.
		for (int i = 0; dialog(activity, DOWNLOAD) != null; i++) {
			assertTrue(i < 500);
			Thread.sleep(10);
		}
		wifiP2p(WifiP2pManager.WIFI_P2P_STATE_ENABLED);
		p2p().setPeers(ScreensTest.device("Receiver", "02:00:00:00:00:02", WifiP2pDevice.AVAILABLE));
		broadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
		ScreensTest.tap((ListView) activity.findViewById(android.R.id.list), "Receiver");
		// The sending screen asks for group owner intent 0, the lowest.
		assertEquals(0, p2p().getLastConfig().groupOwnerIntent);

		// Here the sender owns the group; the started service gets the shared file's path and the
		// sender flag.
		ScreensTest.connect(true, InetAddress.getLoopbackAddress());
		Intent service = shadowOf(app).getNextStartedService();
		assertArrayEquals(new String[] { photo.getPath() }, service.getStringArrayExtra("files"));
		assertTrue(service.getBooleanExtra("is_sender", false));
	}

	@Test
	public void downloadDialogCancelsAndErrorDialogCloses() throws Exception {
		// The latch holds back the server's answer, so the download is still running while the
		// dialog is read and cancelled.
		final CountDownLatch answer = new CountDownLatch(1);
		HttpServer server = serve(new AtomicInteger(), answer);
		try {
			Activity activity = launch(SendActivity.class, link(server, "/slow.jpg"));
			AlertDialog downloading = dialog(activity, DOWNLOAD);
			// Runs a second of main-looper time so work posted for the dialog is done before its
			// text is read.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertEquals("Downloading…", ((TextView) downloading.findViewById(R.id.textView)).getText().toString());
			downloading.findViewById(R.id.btn_cancel).performClick();
			assertTrue(activity.isFinishing());
		} finally {
			// Releases the handler thread still waiting on the latch before the server stops.
			answer.countDown();
			server.stop(0);
		}

		// A view intent with no data can't be handled; the error dialog shows after the background
		// work, so the loop polls for up to about 5 s.
		Activity activity = launch(SendActivity.class, new Intent(Intent.ACTION_VIEW));
		AlertDialog error = null;
		for (int i = 0; error == null; i++) {
			assertTrue(i < 500);
			Thread.sleep(10);
			error = dialog(activity, "_tag_error_dialog_fragment_");
		}
		assertEquals("The shared data can't be handled", shadowOf(error).getMessage().toString());
		click(error, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void contentIsReadFromItsMediaStorePathOrCopiedOnce() throws Exception {
		final File photo = file("stored.jpg");
		final File hidden = file("hidden.jpg");
		// a gallery's provider: item 7 tells its path, item 8 only its name and hands its bytes as a file descriptor
		Robolectric.setupContentProvider(Gallery.class, "com.example.gallery");
		Gallery.path = photo.getPath();
		Gallery.file = hidden;
		Uri stored = Uri.parse("content://com.example.gallery/item/7");
		Uri streamed = Uri.parse("content://com.example.gallery/item/8");

		String[] paths = FileIntentHandler.getFiles(app, new Intent(Intent.ACTION_SEND_MULTIPLE)
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Parcelable>(Arrays.asList(stored, streamed))));
		// Item 7's DATA path is returned as it stands; item 8's display name ../pic.jpg becomes
		// pic.jpg in the cache folder, so only its last segment is used.
		assertEquals(photo.getPath(), paths[0]);
		assertEquals(new File(app.getCacheDir(), "pic.jpg").getPath(), paths[1]);
		assertArrayEquals(bytes, Files.readAllBytes(new File(paths[1]).toPath()));
		// without the item's file a second share is served by the cache
		hidden.delete();
		// Expected as pic_1.jpg, since pic.jpg already exists, yet with the first copy's bytes
		// even though hidden.jpg can no longer be read.
		String again = FileIntentHandler.getFiles(app, new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, streamed))[0];
		assertEquals(new File(app.getCacheDir(), "pic_1.jpg").getPath(), again);
		assertArrayEquals(bytes, Files.readAllBytes(new File(again).toPath()));
		// another item of the same name is copied, not taken from the cache
		Files.write(hidden.toPath(), "other".getBytes());
		// Item 9 has the same display name but another Uri, which is the cache key, so its new
		// bytes are read instead of the cached file.
		String other = FileIntentHandler.getFiles(app, new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.gallery/item/9")))[0];
		assertArrayEquals("other".getBytes(), Files.readAllBytes(new File(other).toPath()));
	}

	public static class Gallery extends ContentProvider {
		static String path;
		static File file;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only item 7 has a stored path; every other item reports the display name ../pic.jpg.
			boolean stored = uri.getLastPathSegment().equals("7");
			MatrixCursor cursor = new MatrixCursor(new String[] { stored ? MediaStore.Images.Media.DATA : MediaStore.MediaColumns.DISPLAY_NAME });
			cursor.addRow(new Object[] { stored ? path : "../pic.jpg" });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Every item streams the same file, whatever the uri.
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void linkIsDownloadedOnce() throws Exception {
		// hits counts requests; a latch at zero lets the handler answer at once.
		AtomicInteger hits = new AtomicInteger();
		HttpServer server = serve(hits, new CountDownLatch(0));
		try {
			for (int i = 0; i < 2; i++) {
				// Two shares of the same link; the path keeps the link's .png extension and both
				// hold the served bytes.
				String path = FileIntentHandler.getFiles(app, link(server, "/pic.png"))[0];
				assertTrue(path.endsWith(".png"));
				assertArrayEquals(bytes, Files.readAllBytes(new File(path).toPath()));
			}
			// The second share was served from the cache, so the server was hit once.
			assertEquals(1, hits.get());
			// The 404 turns into FileNotFoundException carrying the localized message.
			assertError("The file can't be found", link(server, "/missing.png"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void unsupportedSharesEndInTheirErrors() throws Exception {
		// vCard contacts, an ftp scheme, a missing local file and text that is no link each fail
		// with their own message.
		assertError("Contacts (vCards) are not supported", stream("content://com.android.contacts/contacts/as_vcard/1"));
		assertError("Can't handle files of the scheme ftp", stream("ftp://host/a.jpg"));
		assertError("The file can't be found", stream("file:///no/such/file.jpg"));
		assertError("The shared data can't be handled", new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "not a link"));
	}

	/**
	 * getFiles must throw; both exception types carry the message meant for the user.
	 */
	private void assertError(String message, Intent intent) {
		try {
			FileIntentHandler.getFiles(app, intent);
			fail();
		} catch (IllegalArgumentException | FileNotFoundException e) {
			assertEquals(message, e.getMessage());
		}
	}

	private static Intent stream(String uri) {
		return new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
	}

	private static Intent link(HttpServer server, String path) {
		// A text share of a link to the test server on the port it bound.
		return new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "http://127.0.0.1:" + server.getAddress().getPort() + path);
	}

	/** Serves the bytes at /*.jpg and /*.png once answer is counted down, 404 for /missing.png */
	private HttpServer serve(final AtomicInteger hits, final CountDownLatch answer) throws IOException {
		// Port 0 lets the system pick a free port, read back later through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				hits.incrementAndGet();
				try {
					// Each request waits here until the latch opens.
					answer.await();
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				boolean missing = exchange.getRequestURI().getPath().contains("missing");
				// Length -1 sends no body with the 404; the 200 declares the exact length before
				// the bytes are written.
				exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : bytes.length);
				if (!missing) exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private File file(String name) throws IOException {
		// Shared files live in the files folder, apart from the cache folder where copies go.
		File f = new File(app.getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes);
		out.close();
		return f;
	}
}
