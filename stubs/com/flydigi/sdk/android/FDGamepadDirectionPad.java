// Stand-in for the Flydigi gamepad SDK (com.flydigi.sdk.android), which no registry serves: only what ControllerMonitor calls.
package com.flydigi.sdk.android;

/**
 * 飞智手柄的操作杆, code 为 DPAD_THUMBSTICK_L 或 DPAD_THUMBSTICK_R
 */
public class FDGamepadDirectionPad {

    public final FDGamepadButton.Code code;

    public FDGamepadDirectionPad(FDGamepadButton.Code code) {
        this.code = code;
    }
}
