// Stand-in for the Flydigi gamepad SDK (com.flydigi.sdk.android), which no registry serves: only what ControllerMonitor calls.
package com.flydigi.sdk.android;

/**
 * 飞智手柄的按键
 */
public class FDGamepadButton {

    /**
     * 按键、方向键与操作杆
     */
    public enum Code {
        BTN_A, BTN_B, BTN_X, BTN_Y, BTN_LT, BTN_RT, BTN_LB, BTN_RB, BTN_SELECT, BTN_START, BTN_THUMBL, BTN_THUMBR,
        BTN_BACK, BTN_HOME, BTN_MENU, DPAD_UP, DPAD_DOWN, DPAD_LEFT, DPAD_RIGHT, DPAD_THUMBSTICK_L, DPAD_THUMBSTICK_R
    }

    public final Code code;

    public FDGamepadButton(Code code) {
        this.code = code;
    }
}
