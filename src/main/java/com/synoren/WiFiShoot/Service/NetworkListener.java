/*
 * Runs a stop-and-wait transfer over KryoNet. On connect the sender announces a FileDetails array.
 * The receiver opens an output file and replies with the "more" string, and the sender then
 * streams that file as byte[] chunks. The receiver counts bytes against each announced size and
 * asks for the next file, or sends "bye" after the last one. finalise closes and stops the
 * endpoint and reports the outcome. Progress is bytes counted against the summed size of all
 * files.
 */
package com.synoren.WiFiShoot.Service;

import android.util.Log;

import com.synoren.WiFiShoot.Utils;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.util.InputStreamSender;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class NetworkListener {
	/**
	 * Control strings are matched by exact equality and travel as ordinary String objects beside
	 * the byte[] chunks.
	 */
	private static final String SHOOT_BYEBYE   = "^&*_bye_bye_*&^";
	private static final String SHOOT_MORE   = "^&*_shoot_more_*&^";
	private static final int KBYTE = 1024;
	private static final int CHUNK_SIZE_FREE = 32 * KBYTE;
	private static final int CHUNK_SIZE_FREE_IMG = 48 * KBYTE;
	/**
	 * Chunk size used by the sender; each chunk reaches the receiver as one byte[] object.
	 */
	private static final int CHUNK_SIZE_FULL = 256 * KBYTE;

	/**
	 * The role is chosen by isSender; files is used only on the sender side.
	 */
	public static Listener getListener(boolean isSender, String[] files, NetworkCallbacks listener) {
		if (isSender) return new SenderNetworkListener(files, listener);
		else return new ReceiverNetworkListener(listener);
	}

	/**
	 * Shared teardown that both received and disconnected can reach. It closes the connections,
	 * stops the endpoint, then passes the outcome to the callbacks if there are any.
	 */
	private static void finalise(NetworkCallbacks listener, Connection connection, boolean success) {
		connection.getEndPoint().close();
		connection.getEndPoint().stop();
		if (listener != null) listener.complete(success);
	}

	/**
	 * Receiver state: details holds the announced files, file_index points at the file being
	 * written, and openNewFile resets this_file_received_size for each file.
	 */
	public static class ReceiverNetworkListener extends Listener {
		private static final String TAG = "WiFiShoot_Receiver";
		private NetworkCallbacks listener;
		private Network.FileDetails[] details;
		private FileOutputStream fileStream;
		private int file_index;
		private long total_size, total_received_size, this_file_received_size;
		private long elapsed_time;
		private File folder = Utils.getWiFiShootFolder();
		/**
		 * Becomes true once every announced file has reached its byte count, or when a bye
		 * arrives; disconnected hands it to finalise.
		 */
		private boolean success = false;


		public ReceiverNetworkListener(NetworkCallbacks listener) {
			this.listener = listener;
		}

		@Override
		public void connected(Connection connection) {
			Log.d(TAG, "connected");
		}

		@Override
		public void disconnected(Connection connection) {
			Log.d(TAG, "disconnected");
			// Closes a partly written file when the link drops mid-transfer.
			if (fileStream != null) try {
				fileStream.close();
			} catch (IOException e) {
				Log.e(TAG, "IOException: " + e.getMessage());
			}
			NetworkListener.finalise(listener, connection, success);
		}

		@Override
		public void received(final Connection connection, Object object) {
			if (object instanceof Network.FileDetails[]) {
				// create arrays for files and open a FileOutputStream for the first file
				this.details = ((Network.FileDetails[]) object);
				Log.d(TAG, "Received details for " + details.length + " files");
				for (Network.FileDetails f : details)
					Log.v(TAG, f.fileName + " - " + f.fileSize + " bytes");


				// Summed size of all files, the denominator for the overall percentage.
				total_size = Network.FileDetails.getSize(details);
				total_received_size = 0;
				this.file_index = 0;
				this.elapsed_time = System.currentTimeMillis();
				// Must run before MORE is sent so that fileStream is ready when the first chunk
				// arrives.
				openNewFile();

				// set receiver ready and confirm to sender
				connection.sendTCP(SHOOT_MORE);

			} else if (object instanceof byte[]) {
				// A chunk with no open stream, because no details came yet or the file could not
				// be opened, aborts the connection, which then ends in disconnected with success
				// false.
				if (fileStream == null) {
					connection.close();
					return;
				}
				byte[] bytes = (byte[])object;
				int s = bytes.length;
				this_file_received_size += s;
				total_received_size += s;


				long this_file_size = details[file_index].fileSize;
				// Used only for logging, e.g. 131072 of 262144 bytes gives 0.5, logged as 50%.
				float this_file_fraction = (float)this_file_received_size / this_file_size;

				Log.v(TAG, "Received " + this_file_received_size + "/" + this_file_size + "     " + (100f *this_file_fraction) + "%");

				// The long product is taken before dividing so integer division does not floor to
				// 0, e.g. 100*300000/1200000 = 25.
				if (listener != null) listener.updateProcess((int)(100 * total_received_size / total_size));


				try {
					// A failed write is only logged; the counters have already advanced, so the
					// transfer goes on.
					fileStream.write(bytes);
				} catch (IOException e) {
					Log.e(TAG, "IOException: " + e.getMessage());
				}

				// A file ends by byte count against its announced size, not by a marker; >= also
				// covers a final chunk that overshoots.
				if (this_file_received_size >= details[file_index].fileSize) {
					try {
						fileStream.close();
					} catch (IOException e) {
						Log.e(TAG, "IOException: " + e.getMessage());
					}
					Log.i(TAG, "File " + details[file_index].fileName + " completed in " + ((System.currentTimeMillis() - elapsed_time)/1000) + " seconds");
					file_index++;
					elapsed_time = System.currentTimeMillis();

					// After the last file the receiver sends bye instead of MORE. The sender then
					// finalises, and the resulting disconnect finalises this side with success
					// true.
					if (file_index >= details.length) {
						// closing connection
						success = true;
						Log.d(TAG, "Receiver Sending Bye bye");
						connection.sendTCP(SHOOT_BYEBYE);
					} else {
						// prepare for new file
						openNewFile();

						// set receiver ready and confirm to sender
						Log.d(TAG, "Receiver Sending More");
						connection.sendTCP(SHOOT_MORE);
					}

				}
			} else if (object instanceof String) {
				String message = (String) object;
				Log.d(TAG, "String message: " + message);
				// A bye from the sender also ends the transfer as a success.
				if (message.equals(SHOOT_BYEBYE)) {
					success = true;
					NetworkListener.finalise(listener, connection, success);
				}
			}
		}

		/**
		 * Opens the next output under a unique name in folder. Only the last path element of the
		 * announced name is kept. On failure fileStream is left null, so the next chunk closes the
		 * connection.
		 */
		private void openNewFile() {
			this_file_received_size = 0;
			File outputFile = Utils.getUniqueFile(folder, new File(details[file_index].fileName).getName());
			if (listener != null) listener.newFile(outputFile);
			Log.d(TAG, "Created: " + outputFile.getAbsolutePath());
			try {
				fileStream = new FileOutputStream(outputFile, true);
			} catch (FileNotFoundException e) {
				Log.e(TAG, "FileNotFoundException: " + e.getMessage());
				fileStream = null;
			}
		}
	}

	/**
	 * Sender state: details is built from the paths at construction. Each MORE streams
	 * files[file_index] through a fresh InputStreamSender listener and advances file_index.
	 */
	public static class SenderNetworkListener extends Listener {
		private static final String TAG = "WiFiShoot_Sender";
		private final int CHUNK_SIZE;
		private InputStreamSender fileSender = null;
		private String[] files;
		private Network.FileDetails[] details;
		private NetworkCallbacks listener;
		private int file_index;
		private long total_size, total_sent_size;
		private boolean success = false;

		public SenderNetworkListener(String[] files, NetworkCallbacks listener) {
			this.files = files;
			this.details = Network.FileDetails.Builder(files);
			total_size = Network.FileDetails.getSize(details);

			CHUNK_SIZE = CHUNK_SIZE_FULL;

			total_sent_size = 0;

			this.file_index = 0;
			this.listener = listener;
		}

		@Override
		public void connected(Connection connection) {
			Log.d(TAG, "connected");
			// Announcing details starts the exchange; no file bytes go out until the receiver
			// answers MORE.
			connection.sendTCP(details);
		}

		@Override
		public void received(Connection connection, Object object) {

			Log.d(TAG, "received an instance of " + object.getClass().getSimpleName());

			// using if instanceof because Server and Client can send different object,
			// either String or an array
			if (object instanceof String) {
				String message = (String) object;
				Log.d(TAG, "String message: " + message);
				if (message.equals(SHOOT_MORE)) {
					// Reached when the receiver asks for more after every file has been handed
					// out.
					if (this.file_index >= details.length) {
						Log.d(TAG, "sending ByeBye");
						success = true;
						connection.sendTCP(SHOOT_BYEBYE);
					} else {
						Log.d(TAG, "sending file number " + this.file_index);
						// The previous file's sender is detached before a new one is attached, so
						// only one stream feeds the connection.
						if (fileSender != null) connection.removeListener(fileSender);
						File f = new File(this.files[this.file_index]);
						if (listener != null) listener.newFile(f);
						// send file
						fileSender = getInputStreamSender(f);
						// The index advances even when the file cannot be opened; the connection
						// is then closed and the transfer ends with success false.
						this.file_index++;
						if (fileSender == null) connection.close();
						else connection.addListener(fileSender);
					}
				} else if (message.equals(SHOOT_BYEBYE)) {
					success = true;
					NetworkListener.finalise(listener, connection, success);
				}
			}
		}

		@Override
		public void disconnected(Connection connection) {
			Log.d(TAG, "disconnected");
			NetworkListener.finalise(listener, connection, success);
		}

		/**
		 * Wraps the file in a buffered stream. The returned KryoNet listener reads CHUNK_SIZE
		 * pieces and sends whatever next returns. Returns null when the file cannot be opened.
		 */
		private InputStreamSender getInputStreamSender(File f) {
			BufferedInputStream bInput;
			try {
				bInput = new BufferedInputStream(new FileInputStream(f));
			} catch (FileNotFoundException e) {
				Log.d(TAG, "FileNotFoundException: " + e.getMessage());
				return null;
			}
			return new InputStreamSender(bInput, CHUNK_SIZE) {
				// Nothing is sent before the first chunk, so the receiver sees only raw byte[]
				// chunks.
				@Override
				protected void start () {}

				@Override
				protected Object next (byte[] chunk) {
					if (listener != null) {
						// total_sent_size only grows when callbacks exist, e.g. 524288 sent of
						// 1048576 gives 50.
						total_sent_size += chunk.length;
						listener.updateProcess((int)(100 * total_sent_size / total_size));
					}
					return chunk;
				}
			};
		}
	}
}
