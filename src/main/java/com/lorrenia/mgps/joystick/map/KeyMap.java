/*
 * Builds each emulator's button values as decimal strings of single bits, and EmuMap pairs every
 * emulator name with its array. The arrays are created once when the class loads; fcKeysKey, for
 * example, holds the seven values 256 through 16384.
 */
package com.lorrenia.mgps.joystick.map;

/**
 * 各模拟器的按键值: 每个按键是模拟器输入数据中的一位(十进制字符串), 从第 8 位开始, 避开 {@link KeyCodes} 的方向位
 */
public class KeyMap {
    public static final String[] fcKeysKey = bits(7);
    public static final String[] gbaKeysKey = bits(8);
    public static final String[] fbaKeysKey = bits(11);
    public static final String[] sfcKeysKey = bits(8);
    public static final String[] pspKeysKey = bits(8);
    public static final String[] mdKeysKey = bits(8);
    public static final String[] psKeysKey = bits(10);
    public static final String[] wscKeysKey = bits(12);
    public static final String[] gbcKeysKey = bits(7);
    public static final String[] dcKeysKey = bits(7);
    public static final String[] n64KeysKey = bits(10);

    private static String[] bits(int count) {
        String[] keys = new String[count];
        for (int i = 0; i < count; i++) {
            // Bit 8 + i as a decimal string; with count 12 (WSC), the last value is 1 << 19 =
            // 524288.
            keys[i] = String.valueOf(1 << (8 + i));
        }
        return keys;
    }

    /**
     * 模拟器: 按键映射文件中的节名(即枚举名)与按键值
     */
    public enum EmuMap {
        FC(fcKeysKey),
        GBA(gbaKeysKey),
        FBA(fbaKeysKey),
        SFC(sfcKeysKey),
        PSP(pspKeysKey),
        MD(mdKeysKey),
        PS(psKeysKey),
        WSC(wscKeysKey),
        GBC(gbcKeysKey),
        DC(dcKeysKey),
        N64(n64KeysKey);

        public final String section;
        public final String[] keysKey;

        EmuMap(String[] keysKey) {
            // section is the constant's own name, for example "FBA", so renaming a constant
            // changes which section of the mapping file it reads.
            this.section = name();
            this.keysKey = keysKey;
        }
    }
}
