/*
 * Callback that receives a WifiP2pDevice once its information is available.
 */
package com.synoren.WiFiShoot.Singleton;

import android.net.wifi.p2p.WifiP2pDevice;

public interface WiFiP2pDeviceListener {
    public void OnWifiP2PDeviceInfoAvailable(WifiP2pDevice device);
}
