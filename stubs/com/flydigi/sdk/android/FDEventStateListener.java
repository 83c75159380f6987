// Stand-in for the Flydigi gamepad SDK (com.flydigi.sdk.android), which no registry serves: only what ControllerMonitor calls.
package com.flydigi.sdk.android;

public interface FDEventStateListener {
    void valueChangedHandler(boolean connected);
}
