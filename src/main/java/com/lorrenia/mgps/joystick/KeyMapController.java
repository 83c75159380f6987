/*
 * Converts gamepad input into an emulator button bitmask and reports it, along with raw stick
 * motion and connection changes, to a single OnKeyMapListener. register loads the key map for an
 * emulator and starts a ControllerMonitor bound to the given Context. The monitor's callbacks feed
 * onKeyEvent and onStickEvent, which drop blacklisted devices and pass everything to
 * onKeyDispatcher. onKeyDispatcher sets or clears bits in curInputData[0] for D-pad directions and
 * mapped buttons, then hands that same array to the listener. Device add and remove callbacks
 * update a snapshot of connected pads, show a connect or disconnect toast and decide whether the
 * virtual keyboard is shown.
 */
package com.lorrenia.mgps.joystick;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Toast;

import com.lorrenia.mgps.joystick.map.BlackListManager;
import com.lorrenia.mgps.joystick.map.KeyCodes;
import com.lorrenia.mgps.joystick.map.KeyMap;
import com.lorrenia.mgps.joystick.map.KeyMapEvent;
import com.lorrenia.mgps.joystick.map.KeyMapManager;
import com.ixbevo.controller.core.ControllerListener;
import com.ixbevo.controller.core.ControllerManager;
import com.ixbevo.controller.core.ControllerMonitor;
import com.ixbevo.controller.core.PadKeyEvent;
import com.ixbevo.controller.core.PadMotionEvent;
import com.ixbevo.controller.core.PadStateEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyMapController {
    /**
     * Created lazily by getInstance; calling register on it replaces the Context and emulator for
     * every user of the shared instance.
     */
    public static KeyMapController instance = null;

    /**
     * Snapshot of the device list last passed to handleChanged. validDeviceChanged compares new
     * lists against it and may shrink it. It stays null until the first connection change.
     */
    List<ControllerManager.ControllerDevice> mGameControllers;

    protected KeyMap.EmuMap emuType; //模拟器类型

    private Context mContext;

    /**
     * On a new instance emuType is not set yet, so the key map is loaded and the monitor started
     * by register, not here.
     */
    protected KeyMapController() {
        if (emuType != null) {
            init();
        }
    }

    public static KeyMapController getInstance() {
        if (instance == null) {
            instance = new KeyMapController();
        }
        return instance;
    }


    /**
     * Filled by init as a fixed-size list; processButtons only sets bits for emulator keys found
     * in it.
     */
    protected List<String> mappedKeyValue;//映射在控制单元上的按键

    /**
     * 注册手柄监听,
     *
     * @param ctx
     * @param emu 模拟器
     */
    public void register(Context ctx, KeyMap.EmuMap emu) {
        if (ctx != mContext) { // 新界面: 停掉旧界面的手柄监听, 用新界面重新建立
            stopMonitor();
            // Dropping the monitor makes startMonitor build a fresh one for the new Context
            // instead of restarting the old one.
            mControllerMonitor = null;
        }
        mContext = ctx;
        emuType = emu;
        // Runs on every call, even with the same Context, so the key map is reloaded and the
        // existing monitor is started again.
        init();
    }

    public void unregister() {
        // Keeps the monitor and Context, so a later register with the same Context restarts the
        // same monitor.
        stopMonitor();
    }


    private void init() {
        try {
            KeyMapManager.load(emuType);
            // Keys of the emulator's section become the mapped emulator keys; an empty section
            // falls back to the emulator's default keysKey.
            String[] array = KeyMapManager.getMap(emuType.section).keySet().toArray(new String[0]);
            if (array == null || array.length == 0) {
                array = emuType.keysKey;
            }
            mappedKeyValue = Arrays.asList(array);
            // Any exception from loading is printed and swallowed, which also skips startMonitor.
            startMonitor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public void pullConnectionState() {
        if (mControllerMonitor != null) {
            // 手柄数量诊断
            int controllerDevicesSize = getValidDeviceCount(mControllerMonitor.getControllerDevices());
            // Reports connected (1) only when exactly one non-blacklisted pad is present; two or
            // more valid pads report 0, as does none.
            handleChanged(controllerDevicesSize == 1 ? 1 : 0, mControllerMonitor.getControllerDevices());
        } else {
            startMonitor();
        }
    }

    /**
     * 有效设备已变化
     */
    private void handleChanged(int state, List<ControllerManager.ControllerDevice> list) {
        try {
            // 还需要判断是否是新加的有效设备，
            // 只有新加手柄在黑名单列表之外才有效
            if (state == 1 || state == 0) {
                // Must run before the snapshot is replaced below, because it compares the list
                // against the previous snapshot.
                if (validDeviceChanged(list)) {
                    toast(state == 1);
                }
            }

            if (mGameControllers == null) {
                mGameControllers = new ArrayList<>();
            }
            // Replacing the contents restores the snapshot even if validDeviceChanged removed
            // entries from it.
            mGameControllers.clear();
            mGameControllers.addAll(list);
            /*
             *没有黑名单之外的手柄在线时，不显示虚拟键盘
             */
            boolean virtualKeyboard;
            boolean beforeInsertedGamepad = KeyMapManager.virtualKeyboard(0);
            int controllerDevicesSize = getValidDeviceCount(list);
            // The result equals the stored preference when at least one valid pad is present and
            // is false otherwise. For example, preference true with only blacklisted pads gives
            // false.
            if (controllerDevicesSize < 1) {
                virtualKeyboard = beforeInsertedGamepad & false;
            } else {
                virtualKeyboard = beforeInsertedGamepad & true;
            }
            if (mOnKeyMapListener != null) {
                mOnKeyMapListener.onVirtualKeyboard(virtualKeyboard);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells whether the change involves a non-blacklisted pad, working on a copy of the new list.
     * With no snapshot yet, any valid pad counts. A longer new list means pads were added, and
     * only the added ones are checked. Otherwise (same or shorter length) the new list is removed
     * from the snapshot itself, leaving the pads that went away. Example: snapshot [A, B] and new
     * list [A], with B not blacklisted, leaves the snapshot as [B] and returns true.
     */
    private boolean validDeviceChanged(List<ControllerManager.ControllerDevice> list) {
        boolean result = false;
        List<ControllerManager.ControllerDevice> temp = new ArrayList<>();
        if (list != null) {
            temp.addAll(list);
        }
        if (mGameControllers == null) {
            // 新手柄未加载
            if (temp == null || temp.size() == 0 || getValidDeviceCount(temp) <= 0) {
                result = false;
            } else {// 新手柄有效
                result = true;
            }
        } else {
            int newSize = 0;
            if (temp != null) {
                newSize = temp.size();
            }
            // 之前有手柄加载
            if (mGameControllers.size() < newSize) {
                // 有新的手柄加入，判断新加的手柄是否是有效
                temp.removeAll(mGameControllers);
                // 新加的手柄是有效的才认为连接了新的手柄
                if (getValidDeviceCount(temp) > 0) {
                    result = true;
                } else {
                    result = false;
                }
            } else {// 有手柄被拔出
                mGameControllers.removeAll(temp);
                // 有已经加载的有效手柄断开，才认为是有效手柄断开
                if (getValidDeviceCount(mGameControllers) > 0) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Does nothing until register has supplied a Context.
     */
    private void toast(boolean valid) {
        if (mContext != null) {
            if (valid) {
                Toast.makeText(mContext, "手柄已连接", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "手柄已断开", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 获取过滤了黑名单的手柄数
     *
     * @param list
     * @return
     */
    private int getValidDeviceCount(List<ControllerManager.ControllerDevice> list) {
        // Counts devices whose name the blacklist does not match. Filtering the already filtered
        // list again yields the same devices while the blacklist's answers stay the same.
        return getValidDevice(getValidDevice(list)).size();
    }

    private List<ControllerManager.ControllerDevice>
    getValidDevice(List<ControllerManager.ControllerDevice> list) {
        // Builds a new list, so the caller's list is not modified; null or empty input gives an
        // empty list.
        List<ControllerManager.ControllerDevice> availableDevices = new ArrayList<>();
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                String deviceName = list.get(i).getName();
                if (!inBlackList(deviceName)) {
                    availableDevices.add(list.get(i));
                }
            }
        }
        return availableDevices;
    }

    public boolean inBlackList(String deviceName) {
        return
                BlackListManager.getInstance().isInBlackList(deviceName);
    }

    /**
     * onKeyMap receives curInputData itself rather than a copy, plus a KeyMapEvent that may be
     * null. onGenericMotionEvent receives stick code 200 or 201 with the raw axis values.
     */
    public interface OnKeyMapListener {
        void onKeyMap(int[] inputData, KeyMapEvent keyEvent, KeyEvent event);

        void onVirtualKeyboard(boolean show);

        void onGenericMotionEvent(int stick, float x, float y);
    }

    private OnKeyMapListener mOnKeyMapListener = null;

    public void setOnKeyMapListener(OnKeyMapListener listener) {
        mOnKeyMapListener = listener;
    }

    /**
     * Button state. Only element 0 is written here, as a bitmask where each held D-pad direction
     * or mapped button sets its bits until the matching release clears them.
     */
    protected int[] curInputData = {0, 0, 0, 0};

    //TODO:多个手柄如何处理
    @Deprecated
    public boolean onKeyDispatcher(KeyEvent keyEvent) {
        // Returns false only for a blacklisted device and true otherwise, even when mapping or
        // parsing throws. When something throws, the listener is not called for that event.
        try {
            String deviceName;
            KeyMapEvent keyMapEvent;

            // Events built by padEvent2KeyEvent were already checked by device name in onKeyEvent
            // before reaching this point.
            if (keyEvent.getDevice() != null) {
                deviceName = keyEvent.getDevice().getName();
                if (inBlackList(deviceName)) return false;
            }

            keyMapEvent = KeyMapManager.getKeyMapEvent(0, keyEvent);
            // Analog runs before buttons, so a key that is both a D-pad direction and a mapped
            // button updates both sets of bits on the same event.
            processAnalog(keyEvent, keyMapEvent);
            processButtons(keyEvent, keyMapEvent);

            if (mOnKeyMapListener != null) {
                mOnKeyMapListener.onKeyMap(curInputData, keyMapEvent, keyEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Maps the four D-pad key codes to direction bits: PSP uses the KEY_*1 set, WSC skips this
     * step and other emulators use the plain set. Any other key code leaves analogKey at 0, so the
     * OR or AND-NOT below changes nothing. Example: DPAD_LEFT down sets KEY_LEFT's bits, and its
     * up clears them.
     */
    private void processAnalog(KeyEvent keyEvent, KeyMapEvent keyMapEvent) {
        if (skipAnalogProcess()) {
            return;
        }
        int analogKey = 0;
        if (isUseDpad1()) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                analogKey = KeyCodes.KEY_LEFT1.value();
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                analogKey = KeyCodes.KEY_UP1.value();
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                analogKey = KeyCodes.KEY_RIGHT1.value();
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                analogKey = KeyCodes.KEY_DOWN1.value();
            }
        } else {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                analogKey = KeyCodes.KEY_LEFT.value();
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                analogKey = KeyCodes.KEY_UP.value();
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                analogKey = KeyCodes.KEY_RIGHT.value();
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                analogKey = KeyCodes.KEY_DOWN.value();
            }
        }
        // Every action other than ACTION_DOWN, including ACTION_MULTIPLE, counts as a release.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            curInputData[0] |= analogKey;

        } else {
            curInputData[0] &= ~analogKey;
        }
    }

    private boolean isUseDpad1() {
        return emuType != null && emuType == KeyMap.EmuMap.PSP;
    }


    private boolean skipAnalogProcess() {
        return emuType != null && emuType == KeyMap.EmuMap.WSC;
    }


    private void processButtons(KeyEvent keyEvent, KeyMapEvent keyMapEvent) {
        if (keyMapEvent == null) return;
        int key = 0;
        // The emulator key string is used as a numeric bitmask, and only when it is one of the
        // mapped keys. A non-numeric string makes parseInt throw, and onKeyDispatcher catches it.
        if (!TextUtils.isEmpty(keyMapEvent.getEmuKey()) && mappedKeyValue != null && mappedKeyValue.contains(keyMapEvent.getEmuKey())) {
            key = Integer.parseInt(keyMapEvent.getEmuKey());
        }
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            curInputData[0] |= key;

        } else {
            curInputData[0] &= ~key;
        }
    }


    ControllerMonitor mControllerMonitor;


    public boolean dispatchKeyEvent(KeyEvent event) {
        // Stays false when no monitor exists yet, so the caller can handle the event itself.
        boolean result = false;
        if (mControllerMonitor != null) {
            result |= mControllerMonitor.dispatchKeyEvent(event);
        }
        return result;
    }


    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        boolean result = false;
        if (mControllerMonitor != null) {
            result |= mControllerMonitor.dispatchGenericMotionEvent(event);
        }
        return result;
    }

    void startMonitor() {
        try {
            // Creates the monitor only once per Context; new Handler() binds to the calling
            // thread's Looper.
            if (mControllerMonitor == null) {
                mControllerMonitor = new ControllerMonitor(mContext);
                mControllerMonitor.setListener(createControllerListener(), new Handler());
                setControllerDeviceListener();
            }

            // Starting happens on every call, including when the monitor already existed, for
            // example after unregister.
            if (mControllerMonitor != null) {
                mControllerMonitor.startMonitor();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void stopMonitor() {
        if (mControllerMonitor != null) mControllerMonitor.stopMonitor();
    }

    /**
     * Reacts only at the edges: an add is reported when the valid count becomes exactly 1, and a
     * removal when it drops to 0. Adding a second valid pad, or removing one of two, therefore
     * neither shows a toast nor refreshes mGameControllers.
     */
    void setControllerDeviceListener() {
        if (mControllerMonitor != null) {
            mControllerMonitor.setControllerDeviceListener(new ControllerManager.ControllerDeviceListener() {
                @Override
                public void onControllerDeviceAdded(ControllerManager.ControllerDevice device) {
                    int controllerDevicesSize = getValidDeviceCount(mControllerMonitor.getControllerDevices());
                    if (controllerDevicesSize == 1) {
                        handleChanged(1, mControllerMonitor.getControllerDevices());
                    }
                }

                @Override
                public void onControllerDeviceRemoved(ControllerManager.ControllerDevice device) {
                    int controllerDevicesSize = getValidDeviceCount(mControllerMonitor.getControllerDevices());
                    if (controllerDevicesSize == 0) {
                        handleChanged(0, mControllerMonitor.getControllerDevices());
                    }
                }
            });
        }
    }

    /**
     * Down, up and pressure callbacks all go through onKeyEvent, which takes the action from the
     * PadKeyEvent. The x and y arguments of the stick callbacks are not used, since onStickEvent
     * reads them from the event. State events are ignored.
     */
    private ControllerListener createControllerListener() {
        return new ControllerListener() {
            @Override
            public void onKeyDown(int keyCode, PadKeyEvent padKeyEvent) {
                onKeyEvent(keyCode, padKeyEvent);

            }

            @Override
            public void onKeyUp(int keyCode, PadKeyEvent padKeyEvent) {
                onKeyEvent(keyCode, padKeyEvent);
            }

            @Override
            public void onKeyPressure(int keyCode, float pressure, PadKeyEvent padKeyEvent) {
                onKeyEvent(keyCode, padKeyEvent);
            }

            @Override
            public void onLeftStick(float x, float y, PadMotionEvent padMotionEvent) {
                onStickEvent(padMotionEvent);
            }

            @Override
            public void onRightStick(float x, float y, PadMotionEvent padMotionEvent) {
                onStickEvent(padMotionEvent);
            }

            @Override
            public void onStateEvent(PadStateEvent padStateEvent) {

            }
        };
    }

    /**
     * Animates one rumble value from 0 to 255 over 1200 ms, shaped by EaseBreathInterpolator, and
     * sends it to both motors on every frame. ValueAnimator needs a Looper thread to run its
     * updates.
     */
    public void startVibrate() {
        long duration = 1200;
        Interpolator interpolator = new EaseBreathInterpolator();
        ValueAnimator animator = ValueAnimator.ofInt(0, 255);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer vibrate = (Integer) animation.getAnimatedValue();
                setVibrate(vibrate, vibrate);
            }
        });
        animator.start();
    }

    public void setVibrate(int large, int small) {
        // No-op until startMonitor has created a monitor.
        if (mControllerMonitor != null) {
            mControllerMonitor.setVibrate(large, small);
        }
    }


    /**
     * Always returns false; the converted event is handled through onKeyDispatcher, and that
     * result is not used.
     */
    boolean onKeyEvent(int keyCode, PadKeyEvent padKeyEvent) {
        boolean result = false;
        String deviceName = padKeyEvent.getName();
        if (inBlackList(deviceName)) {
            return false;
        }
        KeyEvent keyEvent = padEvent2KeyEvent(padKeyEvent);
        onKeyDispatcher(keyEvent);
        return result;
    }

    boolean onStickEvent(PadMotionEvent padMotionEvent) {
        boolean result = false;
        String deviceName = padMotionEvent.getName();
        if (inBlackList(deviceName)) {
            return false;
        }
        // 200: 左摇杆, 201: 右摇杆
        if (padMotionEvent.getKeyCode() == 200) {
            // On PSP the left stick goes to the listener as raw analog values; for other emulators
            // it becomes D-pad key events. Key codes other than 200 and 201 are ignored.
            if (isUseDpad1()) {
                result |= dispatchStickMotionEvent(padMotionEvent);
                return result;
            } else {
                result |= dispatchStickLeftEvent(padMotionEvent);
                return result;
            }
        } else if (padMotionEvent.getKeyCode() == 201) {
            result |= dispatchStickMotionEvent(padMotionEvent);
            return result;
        }
        return result;
    }

    float stickLeftLastX;
    float stickLeftLastY;

    /**
     * Converts each axis to digital D-pad presses by sign, with no dead zone, so any non-zero
     * value counts as pressed. Example on X: last -0.4 and now 0.3 give a negative product, so
     * LEFT up then RIGHT down. Last 0 and now 0.3 gives RIGHT down. Last 0.3 and now 0 gives RIGHT
     * up. Two values of the same sign send nothing.
     */
    boolean dispatchStickLeftEvent(PadMotionEvent padMotionEvent) {
        boolean result = false;
        float x = padMotionEvent.getX();
        float y = padMotionEvent.getY();
        if ((stickLeftLastX * x) < 0) { // 负数则是相反方向
            KeyEvent keyEventU = getStickLeftXEvent(stickLeftLastX, KeyEvent.ACTION_UP);
            onKeyDispatcher(keyEventU);
            KeyEvent keyEventD = getStickLeftXEvent(x, KeyEvent.ACTION_DOWN);
            onKeyDispatcher(keyEventD);
            result |= true;
        } else if ((stickLeftLastX * x) == 0) {
            if (x != 0 && stickLeftLastX == 0) {
                KeyEvent keyEventD = getStickLeftXEvent(x, KeyEvent.ACTION_DOWN);
                onKeyDispatcher(keyEventD);
                result |= true;
            } else if (x == 0 && stickLeftLastX != 0) {
                KeyEvent keyEventU = getStickLeftXEvent(stickLeftLastX, KeyEvent.ACTION_UP);
                onKeyDispatcher(keyEventU);
                result |= true;
            }
        }

        if ((stickLeftLastY * y) < 0) {
            // Up goes before down so the old direction's bits are cleared before the new ones are
            // set.
            KeyEvent keyEventU = getStickLeftYEvent(stickLeftLastY, KeyEvent.ACTION_UP);
            onKeyDispatcher(keyEventU);
            KeyEvent keyEventD = getStickLeftYEvent(y, KeyEvent.ACTION_DOWN);
            onKeyDispatcher(keyEventD);
            result |= true;
        } else if ((stickLeftLastY * y) == 0) {
            if (y != 0 && stickLeftLastY == 0) {
                KeyEvent keyEventD = getStickLeftYEvent(y, KeyEvent.ACTION_DOWN);
                onKeyDispatcher(keyEventD);
                result |= true;
            } else if (y == 0 && stickLeftLastY != 0) {
                KeyEvent keyEventU = getStickLeftYEvent(stickLeftLastY, KeyEvent.ACTION_UP);
                onKeyDispatcher(keyEventU);
                result |= true;
            }
        }
        // Stored only after both axes are handled, so each axis compares against the previous
        // event's values.
        stickLeftLastX = x;
        stickLeftLastY = y;
        return result;
    }

    /**
     * Returns false whether or not the listener was called.
     */
    boolean dispatchStickMotionEvent(PadMotionEvent padMotionEvent) {
        boolean result = false;

        int from = padMotionEvent.getKeyCode();
        float stickX = padMotionEvent.getX();
        float stickY = padMotionEvent.getY();

        try {
            if (mOnKeyMapListener != null)
                mOnKeyMapListener.onGenericMotionEvent(from, stickX, stickY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    KeyEvent getStickLeftXEvent(float value, int type) {
        int keyCode;
        // Negative X is left. A zero value yields key code 0, which processAnalog maps to no bit;
        // dispatchStickLeftEvent only passes non-zero values here.
        if (value < 0) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else if (value > 0) {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        } else {
            keyCode = 0;
        }
        return new KeyEvent(type, keyCode);
    }

    KeyEvent getStickLeftYEvent(float value, int type) {
        int keyCode;
        // Negative Y is up, following Android's joystick axis convention where Y grows downward.
        if (value < 0) {
            keyCode = KeyEvent.KEYCODE_DPAD_UP;
        } else if (value > 0) {
            keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
        } else {
            keyCode = 0;
        }
        return new KeyEvent(type, keyCode);
    }


    /**
     * Copies only the action and key code; time, repeat count, meta state and device take the
     * defaults of the two-argument KeyEvent constructor.
     */
    KeyEvent padEvent2KeyEvent(PadKeyEvent padKeyEvent) {

        int keyCode = padKeyEvent.getKeyCode();

        int action = padKeyEvent.getAction();

        return new KeyEvent(action, keyCode);
    }
}
