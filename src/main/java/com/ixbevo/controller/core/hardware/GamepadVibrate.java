/*
 * Only builds outgoing frames; each intensity is cast to a byte, so only its low 8 bits are sent.
 */
package com.ixbevo.controller.core.hardware;

/**
 * 震动命令(类型 3), 负载: 左马达强度, 右马达强度(0~255)
 */
public class GamepadVibrate extends GamepadBase {
    public static final int TYPE = 3;

    public GamepadVibrate() {
        super(TYPE);
    }

    public byte[] getCommand(int intensityL, int intensityR) {
        return frame(intensityL, intensityR);
    }
}
