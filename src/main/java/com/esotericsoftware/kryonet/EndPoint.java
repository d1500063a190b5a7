/*
 * Contract for a network endpoint: Kryo serialization access, a timed update loop that can run as
 * a Runnable, start/stop/close lifecycle and listeners.
 */
package com.esotericsoftware.kryonet;

import com.esotericsoftware.kryo.Kryo;

import java.io.IOException;

public interface EndPoint extends Runnable {

	Serialization getSerialization();

	Kryo getKryo();

    Thread getUpdateThread();

	void update(int timeout) throws IOException;

	void start();

	void stop();

	void close();

	void run();

	void addListener(Listener listener);

	void removeListener(Listener listener);
}
