/*
 * Two uppercase hex digits per byte with no separator; an empty array gives an empty string.
 */
package com.ixbevo.controller.core.util;

public class ByteUtility {

    /**
     * @return 字节的十六进制表示, 如 {0x0A, 0xFF} 为 "0AFF"
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF prints negative bytes as 80 to FF.
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
