package com.synoren.WiFiShoot;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.URLUtil;

import com.synoren.WiFiShoot.Cache.FileDiskCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Locale;

public class FileIntentHandler {
	private static final long KBYTE = 1024;
	private static final long MAX_FILE_SIZE = (KBYTE*KBYTE*150);	// 150MB maximum
	private static final String[] ACCEPTED_EXT = new String[]{"image", "video", "avi", "dv", "mpeg", "mpg", "mp1", "mp2", "mp4", "mov", "m1v", "m2v","mjpg", "moov", "movie", "gif", "jpg", "jpeg", "png", "bmp"};
	private static final String TAG = "WiFiShoot_FileHand";
	private static FileDiskCache cache = null;
	
	
	/**
	 * Extract the files contained in the intent. This function
	 * can handle single/multiple files, downloading them too if necessary.
	 * The error messages are localized and sent within the exceptions.
	 * 
	 * This function encapsulates both web caching and file caching.
	 * 
	 * @param ctx Application context
	 * @param intent Intent to handle
	 * @return String[] With the local path to the files
	 * @throws FileNotFoundException If a file can't be found or downloaded
	 * @throws IllegalArgumentException If the intent data can't be handled
	 */
	static public String[] getFiles(Context ctx, Intent intent) throws AccessControlException, FileNotFoundException, IllegalArgumentException {
		String action = intent.getAction();
		Log.v(TAG, "Action: " + action);
		
		// lets get the files!
		cache = new FileDiskCache(ctx);
		try {
			if(action.equals(Intent.ACTION_SEND)) {
				return getSingleFile(ctx, intent.getExtras());
			}else if(action.equals(Intent.ACTION_SEND_MULTIPLE)) {
				return getMultipleFiles(ctx, intent.getExtras());
			}else {
				throw new IllegalArgumentException(ctx.getString(R.string.MSG_data_error));
			}
		} finally {
			cache.close();
		}
	}
	
	/**
	 * This handles single files received from ACTION_SEND. This function uses
	 * cache if the file was already downloaded before.
	 * 
	 * @param ctx Application Context
	 * @param bundle Bundle of extras from the Intent
	 * @return LocalPath to the files
	 * @throws FileNotFoundException If the file can't be found or downloaded
	 * @throws IllegalArgumentException If the extras hold an unsupported format of data
	 */
	static private String[] getSingleFile(Context ctx, Bundle bundle) throws AccessControlException, FileNotFoundException, IllegalArgumentException {
		String[] retVal = null;
		
		// It started from the launcher
		if(bundle.containsKey(Intent.EXTRA_STREAM)) {
			Log.v(TAG, "Contains EXTRA_STREAM");
			Uri uri = bundle.getParcelable(Intent.EXTRA_STREAM);
			retVal = new String[] { getSingleFile(ctx, uri) };
		}
		
		// Maybe its a website url
		else if(bundle.containsKey(Intent.EXTRA_TEXT)) {
			String string = bundle.getString(Intent.EXTRA_TEXT);
			String[] urls = string.split("\n");
			String ext = null;
			File f = null;
			ArrayList<String> filePaths = new ArrayList<String>();
			for(int i=0; i<urls.length ; i++) {
				String url = urls[i];
				if(!(
					url!=null &&
					url.length()>5 &&
					(URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)))
					) {
					throw new IllegalArgumentException(ctx.getString(R.string.MSG_data_error));
				}
				
				ext = Utils.getExtension(url);
				// lets create a temporary file for this file
				f = new File(Utils.getCacheFolder(ctx),"img_" + System.currentTimeMillis() + "." + ext);
				if(cache.getFile(f, url)) {
					// its already in the cache folder
				}
				
				// Wasn't downloaded before, lets download!
				else {
					Utils.downloadBitmapFromInternet(ctx, url, f);
					cache.put(url, f);
				}
				filePaths.add(f.getAbsolutePath());
			}
			retVal = filePaths.toArray(new String[filePaths.size()]);
		}
				
		// This wasn't supposed to happen
		else {
			throw new IllegalArgumentException(ctx.getString(R.string.MSG_data_error));
		}
		return retVal;
	}
	
	/**
	 * A function to get the local path to the uri file object
	 * THis function downloads files from URI and makes sure to 
	 * download only if necessary using FileDiskCache.
	 * 
	 * @param ctx Application context
	 * @param data Uri to handle
	 * @return String Return the file path
	 * @throws FileNotFoundException If the file can't be found or downloaded
	 * @throws IllegalArgumentException If the Uri is null or can't be handled
	 */
	static private String getSingleFile(Context ctx, Uri data) throws FileNotFoundException, IllegalArgumentException, AccessControlException {
		File requestedFile = null;
		String scheme = null;
		String filePath = null;
		if(data==null) {
			throw new IllegalArgumentException(ctx.getString(R.string.MSG_data_error));
		}
		Log.v(TAG, "Uri is: " + data.toString());
		scheme = data.getScheme();

		if(scheme!=null) {
			// getting file from a content provider
			if(scheme.contains("content")) {
				
				// Can't handle vCards
				if(data.toString().contains("com.android.contacts")) {
					throw new IllegalArgumentException(ctx.getString(R.string.MSG_vcard_not_supported));
				}
				
				// If the media store knows a local path for the file, use it
				filePath = Utils.getFilePathFromMediaStore(data, ctx, MediaStore.Images.Media.DATA);
				if(filePath==null) {
					Log.v(TAG, "Needs download");
					// It needs to be downloaded
					// but the filePath if come from media store was NULL
					filePath = Utils.getFilePathFromMediaStore(data, ctx, MediaStore.MediaColumns.DISPLAY_NAME);
					// Lets create the local file
					requestedFile = Utils.getUniqueFile(Utils.getCacheFolder(ctx), getBaseName(filePath));
					
					// lets check if its was already downloaded to avoid to erase the previous file
					if(cache.getFile(requestedFile, data.toString())) {
						// its already in the cache folder
					}
					// Wasn't downloaded before, lets download!
					else {
						if(!Utils.downloadBitmapFromMediaStore(ctx, data, requestedFile)){
							Log.v(TAG, "Download failed");
							throw new FileNotFoundException(ctx.getString(R.string.MSG_file_not_found));
						}
						cache.put(data.toString(), requestedFile);
					}
				}else{
					// Yes, the file is already stored locally
					requestedFile = new File(filePath);
				}
			}
	
			// loading local file
			else if(scheme.contains("file")) {
				requestedFile = new File(data.getPath());
				
			}else {
				throw new IllegalArgumentException(ctx.getString(R.string.MSG_cant_handle_scheme).replace("%1%", data.getScheme()));
			}
		}

		if(requestedFile!=null&&requestedFile.exists()) {
			Log.v(TAG, "File path: " + requestedFile.getAbsolutePath());
			return requestedFile.getAbsolutePath();
		}else {
			String fPath= "";
			if(requestedFile!=null) {
				fPath = requestedFile.getAbsolutePath();
			}
			Log.v(TAG, "FileNotFoundException: " + fPath);
			throw new FileNotFoundException(ctx.getString(R.string.MSG_file_not_found));
		}
	}
	
	/**
	 * Returns only the last name element of a name reported by a content provider,
	 * so the local file stays inside the folder it is created in.
	 * @param name String name as reported
	 * @return String name without any directory part
	 */
	static private String getBaseName(String name) {
		if(name==null) {
			return null;
		}
		String base = new File(name).getName();
		if(base.length()==0 || base.equals(".") || base.equals("..")) {
			base = "img_" + System.currentTimeMillis();
		}
		return base;
	}
	
	/**
	 * This function checks if the filename haves one of the supported file
	 * extensions or the equivalent media type.
	 * @param file String filename (name + extension)
	 * @return boolean True if accepted
	 */
	static private boolean isFileExtAccepted(String file) {
		if(file==null||file.equals("")) {
			return false;
		}
		
		for(String ext : ACCEPTED_EXT) {
			if(file.toLowerCase(Locale.ENGLISH).contains(ext))
				return true;
		}		
		return false;
	}
	
	/**
	 * Extract the multiple files from and Intent. The Intent must
	 * have a extra stream holding the arrayList of URIs.
	 * 
	 * @param ctx Application context
	 * @param bundle with the Intent extras
	 * @return String[] with the file paths or empty array 
	 * @throws FileNotFoundException If a file can't be found or downloaded
	 * @throws IllegalArgumentException If an Uri can't be handled
	 */
	static private String[] getMultipleFiles(Context ctx, Bundle bundle) throws AccessControlException, FileNotFoundException, IllegalArgumentException {
		ArrayList<Uri> filesUris = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
		String[] filePaths = new String[filesUris.size()];
		for(int i=0; i<filesUris.size(); i++) {
			filePaths[i] = getSingleFile(ctx, filesUris.get(i));
		}
		return filePaths;
	}

	
}
