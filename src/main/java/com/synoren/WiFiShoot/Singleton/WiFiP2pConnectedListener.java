/*
 * Callback for a completed Wi-Fi P2P connection, with no details passed.
 */
package com.synoren.WiFiShoot.Singleton;

public interface WiFiP2pConnectedListener {
    public void OnWiFiP2pConnected();
}
