package com.ixbevo.controller.core.hardware;

import android.view.KeyEvent;

/**
 * 按键输入(类型 1), 负载: 2 字节按键位(高位在前, 第 i 位对应 {@link #KEY_CODES}[i]),
 * L2、R2 压力各 1 字节(0~255), 左摇杆 X、Y 与右摇杆 X、Y 各 1 字节(有符号, -127~127)
 */
public class GamepadInput extends GamepadBase {
    public static final int TYPE = 1;

    public static final int[] KEY_CODES = {
            KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y,
            KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_START,
            KeyEvent.KEYCODE_BUTTON_THUMBL, KeyEvent.KEYCODE_BUTTON_THUMBR, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT};

    public GamepadInput(byte[] data) {
        super(data);
    }

    public int getButtons() {
        // Big-endian: bytes 00 05 give 0x0005, which sets bits 0 and 2, so A and X are down.
        return (u8(0) << 8) | u8(1);
    }

    /**
     * @return L2 (0) 或 R2 (1) 的压力, 0 到 1
     */
    public float getPressure(int trigger) {
        // 255 maps to 1.0 and 0 maps to 0.0.
        return u8(2 + trigger) / 255f;
    }

    /**
     * @return 摇杆轴的值, -1 到 1: 0 左X, 1 左Y, 2 右X, 3 右Y
     */
    public float getAxis(int axis) {
        // The byte is read as signed: 0x81 is -127 and maps to -1.0. 0x80 is -128, which would
        // give about -1.008, so the result is clamped to -1.
        return Math.max(-1f, (byte) u8(4 + axis) / 127f);
    }
}
