// Stand-in for the Flydigi gamepad SDK (com.flydigi.sdk.android), which no registry serves: only what ControllerMonitor calls.
// The pad is the device: its presses and sticks reach the app through the handler fields.
package com.flydigi.sdk.android;

import android.app.Activity;

/**
 * 飞智手柄
 */
public class FDGamepad {

    public FDEventButtonListener buttonEventHandler;
    public FDEventAxisListener axisEventHandler;
    public FDEventStateListener valueChangedHandler;

    public FDGamepad(Activity activity) {
    }

    public void connectGamepad() {
        if (valueChangedHandler != null) {
            valueChangedHandler.valueChangedHandler(true);
        }
    }

    public void disconnectGamepad() {
        if (valueChangedHandler != null) {
            valueChangedHandler.valueChangedHandler(false);
        }
    }

    public void onDestroy() {
        buttonEventHandler = null;
        axisEventHandler = null;
        valueChangedHandler = null;
    }
}
