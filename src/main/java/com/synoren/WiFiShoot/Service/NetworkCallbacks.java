/*
 * Lets the transfer listeners report the progress percent, each file opened and the final outcome.
 */
package com.synoren.WiFiShoot.Service;

import java.io.File;

public interface NetworkCallbacks {
	public void updateProcess(int percent);

	public void newFile(File file);

	public void complete(boolean isSuccess);
}
