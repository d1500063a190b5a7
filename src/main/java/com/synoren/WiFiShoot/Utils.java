package com.synoren.WiFiShoot;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class Utils {
	private static final String WIFISHOOT_FOLDER = "WiFiShoot";

	/**
	 * The extension of the file name that the url ends in, without the dot
	 * @param url String link to a file
	 * @return String the extension, empty if the name has none
	 */
	public static String getExtension(String url) {
		String name = Uri.parse(url).getLastPathSegment();
		if(name==null || name.lastIndexOf('.')<0) {
			return "";
		}
		return name.substring(name.lastIndexOf('.')+1);
	}

	/** The app's cache folder, where shared content and downloads are copied */
	public static File getCacheFolder(Context ctx) {
		return ctx.getCacheDir();
	}

	/**
	 * Copies what the http(s) link serves into the file
	 * @throws FileNotFoundException with the localized message if the download fails
	 */
	public static void downloadBitmapFromInternet(Context ctx, String url, File file) throws FileNotFoundException {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			try {
				if(con.getResponseCode()!=HttpURLConnection.HTTP_OK || !copy(con.getInputStream(), file)) {
					throw new IOException("Download failed");
				}
			} finally {
				con.disconnect();
			}
		} catch (IOException e) {
			file.delete();
			throw new FileNotFoundException(ctx.getString(R.string.MSG_file_not_found));
		}
	}

	/**
	 * The value of the given column of the content resolver's row for the uri
	 * @return String the value, null if there is none
	 */
	public static String getFilePathFromMediaStore(Uri uri, Context ctx, String column) {
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(uri, new String[] { column }, null, null, null);
			int index = cursor==null ? -1 : cursor.getColumnIndex(column);
			if(index>=0 && cursor.moveToFirst()) {
				return cursor.getString(index);
			}
		} finally {
			if(cursor!=null) cursor.close();
		}
		return null;
	}

	/**
	 * Copies the bytes of the content into the file
	 * @return boolean false if the content can't be read or written
	 */
	public static boolean downloadBitmapFromMediaStore(Context ctx, Uri uri, File file) {
		try {
			return copy(ctx.getContentResolver().openInputStream(uri), file);
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean copy(InputStream in, File file) throws IOException {
		if(in==null) {
			return false;
		}
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			for(int n = in.read(buffer); n>=0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
		return true;
	}

	/**
	 * A file in the folder under the name, or under the name with a number
	 * before the extension when the name is taken
	 * @return File that doesn't exist yet
	 */
	public static File getUniqueFile(File folder, String name) {
		File file = new File(folder, name);
		int dot = name.lastIndexOf('.');
		String base = dot>0 ? name.substring(0, dot) : name;
		String ext = dot>0 ? name.substring(dot) : "";
		for(int i=1; file.exists(); i++) {
			file = new File(folder, base + "_" + i + ext);
		}
		return file;
	}

	/** The public folder where the received files land, made when missing */
	public static File getWiFiShootFolder() {
		File folder = new File(Environment.getExternalStorageDirectory(), WIFISHOOT_FOLDER);
		folder.mkdirs();
		return folder;
	}

	/** The MIME type of the file's extension, null if unknown */
	public static String getMimeType(String path) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ENGLISH));
	}

	/** The word for a WifiP2pDevice status */
	public static String getWiFiP2pDeviceStatus(int status, Resources res) {
		return res.getStringArray(R.array.WiFiP2pStatus)[status];
	}
}
