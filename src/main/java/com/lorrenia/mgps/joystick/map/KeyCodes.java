/*
 * Each direction is a single bit below 0x100, so directions can be ORed together and never overlap
 * the button bits that KeyMap starts at 1 << 8.
 */
package com.lorrenia.mgps.joystick.map;

/**
 * 方向键在模拟器输入数据中的位, KEY_*1 为 PSP 使用的第二组方向
 */
public enum KeyCodes {
    KEY_UP(0x01),
    KEY_DOWN(0x02),
    KEY_LEFT(0x04),
    KEY_RIGHT(0x08),
    KEY_UP1(0x10),
    KEY_DOWN1(0x20),
    KEY_LEFT1(0x40),
    KEY_RIGHT1(0x80);

    private final int value;

    KeyCodes(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
