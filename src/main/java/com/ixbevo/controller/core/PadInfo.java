/*
 * Holds one gamepad's identity and status fields, filled through setters, and turns each button
 * input report into listener calls by comparing it with the previous report. dispatchPadKeyEvent
 * compares the button bits, the two trigger pressures and the four stick axes with lastInput. It
 * emits a down or up, pressure or stick event only for what changed, then stores the new report as
 * the baseline for the next call. getExtra renders the status fields as a small JSON object.
 */
package com.ixbevo.controller.core;

import android.view.KeyEvent;

import com.ixbevo.controller.core.hardware.GamepadInput;

import java.util.Locale;

/**
 * PaPa 手柄的信息与状态, 并把手柄上报的按键输入转为 {@link ControllerListener} 的事件
 */
public class PadInfo {

    /**
     * Index i here matches input.getPressure(i): 0 is L2 and 1 is R2.
     */
    private static final int[] TRIGGER_KEY_CODES = {KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_BUTTON_R2};

    private String name;
    private String mac;
    private String productName;
    private String venderID;
    private String productID;
    private String version;
    private String hardwareID;
    private int battery;
    private boolean sensorOn;
    private boolean virbrateOn;
    private boolean hasMotor;
    private boolean hasSensor;
    /**
     * Copied into every emitted event as its deviceId.
     */
    private int controllerId;

    /**
     * A header with payload length 8 but no payload bytes; GamepadBase's copyOfRange pads the
     * missing bytes with zeros, so the first real report is compared against a zeroed payload.
     */
    private GamepadInput lastInput = new GamepadInput(new byte[]{GamepadInput.TYPE, 8});

    /**
     * 与上一次的按键输入比较, 报告变化的按键、扳机压力与摇杆
     */
    public void dispatchPadKeyEvent(ControllerListener listener, GamepadInput input) {
        // Wall-clock milliseconds, shared by every event produced from this one report.
        long eventTime = System.currentTimeMillis();
        int buttons = input.getButtons();
        // XOR leaves a 1 bit for each button whose state differs; previous 0b0101 and now 0b0110
        // give 0b0011, so bit 0 is reported up and bit 1 down.
        int changed = buttons ^ lastInput.getButtons();
        // Bit i belongs to KEY_CODES[i]; only as many bits as KEY_CODES has entries are examined.
        for (int i = 0; i < GamepadInput.KEY_CODES.length; i++) {
            int keyCode = GamepadInput.KEY_CODES[i];
            if ((changed & (1 << i)) == 0) {
                continue;
            }
            if ((buttons & (1 << i)) != 0) {
                listener.onKeyDown(keyCode, new PadKeyEvent(eventTime, controllerId, name, keyCode, KeyEvent.ACTION_DOWN, 1.0f));
            } else {
                listener.onKeyUp(keyCode, new PadKeyEvent(eventTime, controllerId, name, keyCode, KeyEvent.ACTION_UP, 0.0f));
            }
        }
        for (int i = 0; i < TRIGGER_KEY_CODES.length; i++) {
            float pressure = input.getPressure(i);
            if (pressure != lastInput.getPressure(i)) {
                int keyCode = TRIGGER_KEY_CODES[i];
                // Any nonzero pressure counts as pressed, so a trigger moving from 0.3 to 0.6
                // reports ACTION_DOWN again, and returning to 0 reports ACTION_UP.
                int action = pressure > 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
                listener.onKeyPressure(keyCode, pressure, new PadKeyEvent(eventTime, controllerId, name, keyCode, action, pressure));
            }
        }
        // 200: 左摇杆, 201: 右摇杆
        for (int stick = 0; stick < 2; stick++) {
            // Axes come in pairs: stick 0 reads axes 0 and 1, stick 1 reads axes 2 and 3.
            float x = input.getAxis(stick * 2);
            float y = input.getAxis(stick * 2 + 1);
            // A change in either coordinate reports both current values in one event.
            if (x != lastInput.getAxis(stick * 2) || y != lastInput.getAxis(stick * 2 + 1)) {
                PadMotionEvent motionEvent = new PadMotionEvent(eventTime, controllerId, name, 200 + stick, x, y);
                if (stick == 0) {
                    listener.onLeftStick(x, y, motionEvent);
                } else {
                    listener.onRightStick(x, y, motionEvent);
                }
            }
        }
        // The baseline is replaced only after every comparison, so all checks above see the
        // previous report.
        lastInput = input;
    }

    /**
     * @return 电量、传感器、震动与马达状态(JSON)
     */
    public String getExtra() {
        // Uses fixed Locale.US; battery 80 with only hasMotor true gives
        // {"battery":80,"sensorOn":false,"virbrateOn":false,"hasMotor":true,"hasSensor":false}.
        return String.format(Locale.US, "{\"battery\":%d,\"sensorOn\":%b,\"virbrateOn\":%b,\"hasMotor\":%b,\"hasSensor\":%b}",
                battery, sensorOn, virbrateOn, hasMotor, hasSensor);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getVenderID() {
        return venderID;
    }

    public void setVenderID(String venderID) {
        this.venderID = venderID;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the hardware ID string, not controllerId.
     */
    public String getID() {
        return hardwareID;
    }

    public void setHardwareID(String hardwareID) {
        this.hardwareID = hardwareID;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setSensorOn(boolean sensorOn) {
        this.sensorOn = sensorOn;
    }

    public void setVirbrateOn(boolean virbrateOn) {
        this.virbrateOn = virbrateOn;
    }

    public void setHasMotor(boolean hasMotor) {
        this.hasMotor = hasMotor;
    }

    public void setHasSensor(boolean hasSensor) {
        this.hasSensor = hasSensor;
    }

    public int getControllerId() {
        return controllerId;
    }

    public void setControllerId(int controllerId) {
        this.controllerId = controllerId;
    }
}
