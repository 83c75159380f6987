/*
 * The empty constructor makes a payload-less request through getCommand; the array constructor
 * parses a reply whose whole payload getHardwareId returns as a copy.
 */
package com.ixbevo.controller.core.hardware;

/**
 * 硬件ID(类型 20), 负载即 ID
 */
public class GamepadHardwareId extends GamepadBase {
    public static final int TYPE = 20;

    public GamepadHardwareId() {
        super(TYPE);
    }

    public GamepadHardwareId(byte[] data) {
        super(data);
    }

    public byte[] getCommand() {
        return frame();
    }

    public byte[] getHardwareId() {
        return bytes(0, payload.length);
    }
}
