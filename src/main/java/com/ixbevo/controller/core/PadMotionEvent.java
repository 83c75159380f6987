/*
 * Immutable value for one stick movement, created by PadInfo when either axis of a stick changes.
 * eventTime and deviceId are stored but have no getters here, so readers get only the name,
 * keyCode and the x and y pair.
 */
package com.ixbevo.controller.core;

/**
 * 手柄摇杆事件, 键码 200 为左摇杆、201 为右摇杆, x 与 y 取值 -1 到 1
 */
public class PadMotionEvent {

    private final long eventTime;
    private final int deviceId;
    private final String name;
    private final int keyCode;
    private final float x;
    private final float y;

    public PadMotionEvent(long eventTime, int deviceId, String name, int keyCode, float x, float y) {
        this.eventTime = eventTime;
        this.deviceId = deviceId;
        this.name = name;
        this.keyCode = keyCode;
        this.x = x;
        this.y = y;
    }

    public String getName() {
        return name;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
