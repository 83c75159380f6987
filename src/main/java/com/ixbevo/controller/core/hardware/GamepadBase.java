package com.ixbevo.controller.core.hardware;

import java.util.Arrays;

/**
 * PaPa 手柄 SPP 数据帧: 1 字节类型, 1 字节负载长度, 随后为负载。<br>
 * 手柄上报: 1 按键输入, 5 状态, 20 硬件ID, 246 硬件信息;
 * 应用以不带负载的 5、20、246 帧请求对应信息, 以 2 帧 [开关] 切换 SPP 输入, 以 3 帧 [左马达, 右马达] 命令震动。
 */
public class GamepadBase {
    private final int type;
    protected final byte[] payload;

    public GamepadBase(byte[] data) {
        type = data[0] & 0xFF;
        payload = Arrays.copyOfRange(data, 2, 2 + (data[1] & 0xFF));
    }

    protected GamepadBase(int type) {
        this.type = type;
        this.payload = new byte[0];
    }

    public int getType() {
        return type;
    }

    /**
     * @return 负载中第 index 个字节(无符号)
     */
    protected int u8(int index) {
        return payload[index] & 0xFF;
    }

    protected byte[] bytes(int from, int to) {
        return Arrays.copyOfRange(payload, from, to);
    }

    protected byte[] frame(int... values) {
        byte[] frame = new byte[values.length + 2];
        frame[0] = (byte) type;
        frame[1] = (byte) values.length;
        for (int i = 0; i < values.length; i++) {
            frame[i + 2] = (byte) values[i];
        }
        return frame;
    }
}
