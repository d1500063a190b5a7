/*
 * Registers the classes sent over the KryoNet connection and builds the per-file metadata (name
 * and byte length) that the sender announces before any file bytes flow. Registration is required,
 * so both endpoints must call register with the same classes in the same order before they
 * exchange objects.
 */
package com.synoren.WiFiShoot.Service;

import android.util.Log;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryonet.EndPoint;

import java.io.File;

public class Network {

	public static void register(EndPoint endPoint) {
		Kryo kryo = endPoint.getKryo();
		kryo.setRegistrationRequired(true);
		kryo.register(FileDetails.class);
		kryo.register(FileDetails[].class);
		kryo.register(byte[].class);
	}

	public static class FileDetails {
		private static final String TAG = "WiFiShoot_Network";
		public String  fileName;
		public long    fileSize;

		public static FileDetails Builder(String filepath) {
			FileDetails f = new FileDetails();
			File file = new File(filepath);
			f.fileName = file.getName();
			// File.length() returns 0 for a file that does not exist, so such an entry adds
			// nothing to the totals.
			f.fileSize = file.length();
			Log.v(TAG, f.fileName + " - " + f.fileSize + " bytes");
			return f;
		}

		public static FileDetails[] Builder(String[] filepaths) {
			Log.i(TAG, "Building " + filepaths.length + " FileDetails");
			FileDetails[] details = new FileDetails[filepaths.length];
			for (int i = 0; i < details.length; i++) {
				details[i] = Builder(filepaths[i]);
			}
			return details;
		}

		public static long getSize(FileDetails[] details) {
			long l = 0;
			for (FileDetails f : details) l += f.fileSize;
			return l;
		}
	}

}
