/*
 * Built empty as a status request through getCommand, or from a reply whose first three payload
 * bytes are read unsigned as battery, sensor flag and vibration flag.
 */
package com.ixbevo.controller.core.hardware;

/**
 * 状态(类型 5), 负载: 电量(0~100), 传感器开关, 震动开关
 */
public class GamepadState extends GamepadBase {
    public static final int TYPE = 5;

    public GamepadState() {
        super(TYPE);
    }

    public GamepadState(byte[] data) {
        super(data);
    }

    public byte[] getCommand() {
        return frame();
    }

    public int getBattery() {
        return u8(0);
    }

    public int getIsSensorOn() {
        return u8(1);
    }

    public int getIsVirbrateOn() {
        return u8(2);
    }
}
