/*
 * Callback pair reporting Wi-Fi P2P being switched on or off.
 */
package com.synoren.WiFiShoot.Singleton;

public interface WiFiP2pStateListener {
    void OnWiFiP2pEnabled();
    void OnWiFiP2pDisabled();
}
