/*
 * Immutable record of one connection-state change; only state and address have getters, while
 * time, device id, name and action are stored but not readable here.
 */
package com.ixbevo.controller.core;

/**
 * 手柄连接状态事件: state 1 已连接, 2 连接中, 0 已断开, 8 连接失败
 */
public class PadStateEvent {

    private final long eventTime;
    private final int deviceId;
    private final String name;
    private final int state;
    private final int action;
    private final String address;

    public PadStateEvent(long eventTime, int deviceId, String name, int state, int action, String address) {
        this.eventTime = eventTime;
        this.deviceId = deviceId;
        this.name = name;
        this.state = state;
        this.action = action;
        this.address = address;
    }

    public int getState() {
        return state;
    }

    public String getAddress() {
        return address;
    }
}
