/*
 * Carries the decimal-string emulator key value that KeyMapManager.getKeyMapEvent returns for a
 * matched gamepad key code.
 */
package com.lorrenia.mgps.joystick.map;

/**
 * 映射后的按键事件: 手柄按键对应的模拟器按键值
 */
public class KeyMapEvent {
    private final String emuKey;

    public KeyMapEvent(String emuKey) {
        this.emuKey = emuKey;
    }

    public String getEmuKey() {
        return emuKey;
    }
}
