package com.ixbevo.controller.core.hardware;

/**
 * 切换手柄是否经 SPP 上报按键输入(类型 2), 负载: 1 开 / 0 关
 */
public class GamepadSppSwitch extends GamepadBase {
    public static final int TYPE = 2;

    public GamepadSppSwitch() {
        super(TYPE);
    }

    public byte[] getCommand(int on) {
        return frame(on);
    }
}
