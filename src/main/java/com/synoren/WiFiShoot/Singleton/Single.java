/*
 * Keeps one shared holder for the Wi-Fi P2P manager and channel, a broadcast receiver with its
 * intent filter, and one listener slot per kind of P2P callback. get() creates the holder lazily,
 * and init(Context) must run first or removeP2pGroup does nothing. The state slot hands out an
 * internal relay that records each enabled or disabled report and forwards it to the registered
 * listener.
 */
package com.synoren.WiFiShoot.Singleton;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pManager;

import com.synoren.WiFiShoot.WiFiShootBroadcastReceiver;

public class Single {
    public static final String TAG = "WiFi Shoot";
    private static Single me = null;

    public WifiP2pManager mWifiP2pManager;
    public WifiP2pManager.Channel mChannel; // Channel to connect WifiP2PManager and Network.
    public ListenersInterface<WiFiP2pDeviceListener> mWifiP2pDeviceInterface = new ListenersInterface<WiFiP2pDeviceListener>();
    public ListenersInterface<WifiP2pManager.PeerListListener> mPeerListListener = new ListenersInterface<WifiP2pManager.PeerListListener>();
    public ListenersInterface<WiFiP2pConnectedListener> mWifiP2pConnectedListener = new ListenersInterface<WiFiP2pConnectedListener>();
    public ListenersInterface<WifiP2pManager.ConnectionInfoListener> mConnectionInfoListener = new ListenersInterface<WifiP2pManager.ConnectionInfoListener>();
    /**
     * This slot is overridden so that a listener registered late still learns the current P2P
     * state at once.
     */
    public ListenersInterface<WiFiP2pStateListener> mWifiP2pStateListener = new ListenersInterface<WiFiP2pStateListener>() {
        // This starts false, so a listener registered before any report is told disabled.
        boolean isEnabled = false;
        private InternalListener mListener = new InternalListener();

        @Override
        public void register(WiFiP2pStateListener listener) {
            super.register(listener);
            if (isEnabled)
                listener.OnWiFiP2pEnabled();
            else
                listener.OnWiFiP2pDisabled();
        }

        @Override
        public WiFiP2pStateListener get() {
            // This returns the relay, not the registered listener, so reports still update
            // isEnabled while no listener is registered.
            return mListener;
        }

        class InternalListener implements WiFiP2pStateListener {
            @Override
            public void OnWiFiP2pEnabled() {
                isEnabled = true;
                // Here me is the inherited slot field holding the registered listener, not the
                // outer static instance, so reports are dropped while the slot is empty.
                if (me != null)
                    me.OnWiFiP2pEnabled();
            }

            @Override
            public void OnWiFiP2pDisabled() {
                isEnabled = false;
                if (me != null)
                    me.OnWiFiP2pDisabled();
            }
        }

    };

    public BroadcastReceiver mBroadcastReceiver = new WiFiShootBroadcastReceiver();
    public IntentFilter mIntentFilter = new IntentFilter();

    private Single() {
        // Set up intent filter for WifiP2pManager
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
    }

    public static Single get() {
        if (me == null) {
            me = new Single();
        }
        return me;
    }

    public static Single init(Context context) {
        // Repeated init calls keep the first manager and channel.
        if (get().mWifiP2pManager == null) { // make sure we didn't init it before
            get().mWifiP2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
            get().mChannel = get().mWifiP2pManager.initialize(context, context.getMainLooper(), null);
        }
        return get();
    }

    public static Single removeP2pGroup() {
        // The null action listener means the outcome of the removal is not reported.
        if (get().mWifiP2pManager != null && get().mChannel != null)
            get().mWifiP2pManager.removeGroup(get().mChannel, null);
        return get();
    }

    /**
     * Holds at most one listener: register replaces the earlier one, and after unregister get
     * returns null.
     */
    public class ListenersInterface<T> {
        protected T me = null;

        public void register(T listener) {
            me = listener;
        }

        public void unregister() {
            me = null;
        }

        public T get() {
            return me;
        }
    }
}
