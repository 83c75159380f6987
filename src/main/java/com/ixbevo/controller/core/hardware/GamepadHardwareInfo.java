/*
 * Serves both directions: the empty constructor gives a payload-less request from getCommand, and
 * the array constructor parses a reply whose fields are read at fixed payload offsets.
 */
package com.ixbevo.controller.core.hardware;

import java.nio.charset.StandardCharsets;

/**
 * 硬件信息(类型 246), 负载: 2 字节版本(高位在前, 低 4 位为修订号, 其上 8 位为主版本),
 * 2 字节厂商ID, 2 字节产品ID, 有无马达, 有无传感器, 其余为产品名(UTF-8)
 */
public class GamepadHardwareInfo extends GamepadBase {
    public static final int TYPE = 246;

    public GamepadHardwareInfo() {
        super(TYPE);
    }

    public GamepadHardwareInfo(byte[] data) {
        super(data);
    }

    public byte[] getCommand() {
        return frame();
    }

    public int getVersion() {
        // Returns the raw 16 bits; bytes 0x01 0x23 give 0x0123, which by the layout above is
        // revision 3 and major 0x12.
        return (u8(0) << 8) | u8(1);
    }

    public byte[] getVendorID() {
        return bytes(2, 4);
    }

    public byte[] getProductID() {
        return bytes(4, 6);
    }

    public int getHasMotor() {
        return u8(6);
    }

    public int getHasSensor() {
        return u8(7);
    }

    public String getProductName() {
        // Everything from byte 8 onward is the name, so a payload of exactly 8 bytes gives an
        // empty string.
        return new String(bytes(8, payload.length), StandardCharsets.UTF_8);
    }
}
