/*
 * Immutable value for one gamepad button or trigger change, built by PadInfo.dispatchPadKeyEvent.
 * action is KeyEvent.ACTION_DOWN or ACTION_UP. pressure is 1.0 or 0.0 for buttons and the raw
 * trigger value for L2 and R2. deviceId carries the pad's controllerId.
 */
package com.ixbevo.controller.core;

/**
 * 手柄按键事件, 键码为 Android 键码
 */
public class PadKeyEvent {

    private final long eventTime;
    private final int deviceId;
    private final String name;
    private final int keyCode;
    private final int action;
    private final float pressure;

    public PadKeyEvent(long eventTime, int deviceId, String name, int keyCode, int action, float pressure) {
        this.eventTime = eventTime;
        this.deviceId = deviceId;
        this.name = name;
        this.keyCode = keyCode;
        this.action = action;
        this.pressure = pressure;
    }

    public long getEventTime() {
        return eventTime;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public int getAction() {
        return action;
    }

    public float getPressure() {
        return pressure;
    }
}
