/*
 * Tracks which game controllers are attached, over Bluetooth or as input devices, and tells
 * registered listeners when one appears or goes away. startManager hooks Bluetooth
 * connect/disconnect and input-device add/remove callbacks, and each callback rescans every source
 * through getConnectedControllerDevices rather than using the single device it was handed. The
 * rescan result is diffed against the tracked list mControllerDevices, and only the differences
 * are added or removed and announced. The notify methods are synchronized on the instance, so a
 * rescan and its diff run one at a time when driven from callbacks.
 */
package com.ixbevo.controller.core;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.InputDevice;

import com.ixbevo.controller.component.bluetooth.BluetoothManager;
import com.ixbevo.controller.component.inputmanagercompat.InputManagerCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ControllerManager {
    /**
     * Single shared manager, rebuilt whenever getInstance is handed a different Context.
     */
    private static ControllerManager instance;

    private Context mContext;

    private BluetoothManager mBluetoothManager;
    private InputManagerCompat mInputManagerCompat;

    private InputManagerCompat.InputDeviceListener mInputDeviceListener;
    private BluetoothManager.BluetoothDeviceListener mBluetoothDeviceListener;

    /**
     * Controllers announced so far and the diff base for every rescan; stays null after a failed
     * construction until getConnectedControllerDevices creates it.
     */
    private List<ControllerDevice> mControllerDevices;
    /**
     * Created lazily by addListener, so it may be null.
     */
    private List<ControllerDeviceListener> mControllerDeviceListeners;

    private final String TAG = "ControllerManager";

    public static ControllerManager getInstance(Context ctx) {
        // Contexts are compared by reference, so a different Context object replaces the instance
        // along with its listeners and tracked devices.
        if (instance == null || instance.mContext != ctx) instance = new ControllerManager(ctx);
        return instance;
    }

    public ControllerManager(Context context) {
        super();
        mContext = context;
        try {
            // A null Context makes initialize throw; the exception is printed and swallowed,
            // leaving an object with no device list.
            initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initialize() throws Exception {
        if (mContext == null) throw new ControllerManagerException("Context is required!");
        if (mControllerDevices == null) {
            mControllerDevices = new ArrayList<ControllerDevice>();
        }
    }

    private void startBluetoothManager() {
        if (mContext == null) return;
        // A fresh BluetoothManager is made on every call, replacing any earlier one held in the
        // field.
        mBluetoothManager = new BluetoothManager(mContext);
        try {
            if ((mBluetoothManager != null) && mBluetoothManager.isBluetoothAvailable()) {

                mBluetoothDeviceListener = new BluetoothManager.BluetoothDeviceListener() {
                    @Override
                    public void onBluetoothDeviceConnected(BluetoothDevice device) {
                        // The connected device itself is ignored; a full rescan works out what
                        // changed.
                        notifyAddListener();
                    }

                    @Override
                    public void onBluetoothDeviceDisconnected(BluetoothDevice device) {
                        notifyRemoveListener();
                    }
                };
                mBluetoothManager.setBluetoothConnectionListener(mBluetoothDeviceListener);
                mBluetoothManager.startManager();
            } else Log.d(TAG, "mobile device not support Bluetooth.");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopBluetoothManager() {
        if (mBluetoothManager != null) mBluetoothManager.stopManager();
    }

    private void startInputManagerCompat() {
        try {
            // The input manager is created once and reused across restarts, but a new listener
            // object is registered on each start.
            if (mInputManagerCompat == null)
                mInputManagerCompat = InputManagerCompat.Factory.getInputManager(mContext);
            if (mInputManagerCompat != null) {
                mInputDeviceListener = new InputManagerCompat.InputDeviceListener() {
                    @Override
                    public void onInputDeviceAdded(int deviceId) {
                        notifyAddListener();
                    }

                    @Override
                    public void onInputDeviceChanged(int deviceId) {
                    }

                    @Override
                    public void onInputDeviceRemoved(int deviceId) {
                        notifyRemoveListener();
                    }
                };
                // new Handler() binds to the calling thread's Looper, so startManager must run on
                // a thread that has one, and input callbacks are delivered there.
                mInputManagerCompat.registerInputDeviceListener(mInputDeviceListener, new Handler());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopInputManagerCompat() {
        if (mInputManagerCompat != null)
            mInputManagerCompat.unregisterInputDeviceListener(mInputDeviceListener);
    }

    public void startManager() {
        if (mContext == null) {
            Log.d(TAG, "ControllerDevice register method call failed.");
        } else {
            // Bluetooth is set up first, so mBluetoothManager already exists when input-device
            // callbacks begin triggering rescans.
            startBluetoothManager();
            startInputManagerCompat();
        }

    }

    public void stopManager() {
        stopBluetoothManager();
        stopInputManagerCompat();
    }

    public void addListener(ControllerDeviceListener listener) {
        if (mControllerDeviceListeners == null)
            mControllerDeviceListeners = new ArrayList<ControllerDeviceListener>();
        mControllerDeviceListeners.add(listener);
    }

    public void removeListener(ControllerDeviceListener listener) {
        if (mControllerDeviceListeners != null) mControllerDeviceListeners.remove(listener);
    }

    public void removeAllListener() {
        if (mControllerDeviceListeners != null) mControllerDeviceListeners.clear();
    }

    private synchronized void notifyControllerDeviceAdded(ControllerDevice device) {
        if (mControllerDeviceListeners != null && mControllerDeviceListeners.size() != 0) {
            // Iterating over a copy lets a listener add or remove listeners inside its callback
            // without a ConcurrentModificationException; null entries are skipped.
            for (ControllerDeviceListener listener : new ArrayList<>(mControllerDeviceListeners)) {
                if (listener != null) listener.onControllerDeviceAdded(device);
            }
        }
    }

    private synchronized void notifyControllerDeviceRemoved(ControllerDevice device) {
        if (mControllerDeviceListeners != null && mControllerDeviceListeners.size() != 0) {
            for (ControllerDeviceListener listener : new ArrayList<>(mControllerDeviceListeners)) {
                if (listener != null) listener.onControllerDeviceRemoved(device);
            }
        }
    }

    private synchronized void notifyAddListener() {
        // Announces each device present now but not yet tracked. Example: tracked {A}, rescan {A,
        // B} gives diff {B}, which is appended and announced once.
        List<ControllerDevice> controllerDeviceList = getConnectedControllerDevices();
        try {
            Collection<ControllerDevice> addDevs = getDiff(controllerDeviceList, mControllerDevices);
            for (ControllerDevice device : addDevs) {
                mControllerDevices.add(device);
                notifyControllerDeviceAdded(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private synchronized void notifyRemoveListener() {
        List<ControllerDevice> controllerDeviceList = getConnectedControllerDevices();
        try {
            // Argument order is reversed from notifyAddListener: tracked minus current gives the
            // devices that disappeared.
            Collection<ControllerDevice> removeDevs = getDiff(mControllerDevices, controllerDeviceList);
            for (ControllerDevice device : removeDevs) {
                mControllerDevices.remove(device);
                notifyControllerDeviceRemoved(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-way sync with removals first: a device whose name changed at the same address is
     * announced as removed, then added as a new entry.
     */
    private synchronized void notifyListener() {
        List<ControllerDevice> controllerDeviceList = getConnectedControllerDevices();
        try {
            Collection<ControllerDevice> removeDevs = getDiff(mControllerDevices, controllerDeviceList);
            for (ControllerDevice device : removeDevs) {
                mControllerDevices.remove(device);
                notifyControllerDeviceRemoved(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Collection<ControllerDevice> addDevs = getDiff(controllerDeviceList, mControllerDevices);
            for (ControllerDevice device : addDevs) {
                mControllerDevices.add(device);
                notifyControllerDeviceAdded(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the devices of l not found in r. Each list is keyed by address first, so a later
     * device with the same address replaces an earlier one; removeAll then uses
     * ControllerDevice.equals, which also needs the names to match. The result is a values view of
     * a local map, so neither argument is changed.
     */
    private Collection<ControllerDevice> getDiff(List<ControllerDevice> l, List<ControllerDevice> r) {
        Map<String, ControllerDevice> mapL = new HashMap();
        Map<String, ControllerDevice> mapR = new HashMap();
        for (ControllerDevice device : l) {
            mapL.put(device.getAddress(), device);
        }
        for (ControllerDevice device : r) {
            mapR.put(device.getAddress(), device);
        }
        Collection<ControllerDevice> collL = mapL.values();
        Collection<ControllerDevice> collR = mapR.values();
        collL.removeAll(collR);
        return collL;
    }

    public int getControllerDeviceCount() {
        return mControllerDevices == null ? 0 : mControllerDevices.size();
    }

    public List<ControllerDevice> getControllerDevices() {
        // Returns the tracked list itself, not a copy; changing it changes what later rescans are
        // diffed against.
        return mControllerDevices;
    }

    /**
     * Builds a fresh list of current controllers from Bluetooth and input devices; the tracked
     * list is only touched here to create it if null.
     */
    public List<ControllerDevice> getConnectedControllerDevices() {
        List<ControllerDevice> ret = new ArrayList<>();
        if (mControllerDevices == null) {
            mControllerDevices = new ArrayList<>();
        }
        InputDevice dev;
        List<BluetoothDevice> devices;

        int internalGameControllerCount = 0;
        List<BluetoothDevice> btGameControllerDevices = new ArrayList<>();
        HashMap<String, BluetoothDevice> btGameControllersMap = new HashMap<>();
        List<InputDevice> gameControllers = new ArrayList<>();
        HashMap<String, InputDevice> gameControllersMap = new HashMap<>();
        try {
            if ((mBluetoothManager != null) && mBluetoothManager.isBluetoothAvailable()) {
                devices = mBluetoothManager.getConnectedDevices();
                if (devices != null && devices.size() != 0) {
                    for (BluetoothDevice dev1 : devices) {
                        // Only peripheral-class devices with both keyboard and pointing bits clear
                        // pass; the Bluetooth name and MAC become the entry's name and address.
                        if (dev1.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.PERIPHERAL
                                && (dev1.getBluetoothClass().getDeviceClass() & BluetoothClass.Device.PERIPHERAL_KEYBOARD_POINTING)
                                == BluetoothClass.Device.PERIPHERAL_NON_KEYBOARD_NON_POINTING) { // 键盘、鼠标不是手柄
                            btGameControllerDevices.add(dev1);
                            // Keyed by name because names are the only link between Bluetooth
                            // devices and input devices below.
                            btGameControllersMap.put(dev1.getName(), dev1);
                            String name = dev1.getName();
                            String addr = dev1.getAddress();
                            ControllerDevice gameController = new ControllerDevice();
                            gameController.setDevice(dev1);
                            gameController.setName(name);
                            gameController.setAddress(addr);
                            ret.add(gameController);
                        }
                    }
                }
            }
            // Before Jelly Bean only Bluetooth controllers are reported. This check sits inside
            // the try, so an exception in the Bluetooth scan skips it and the input scan runs
            // anyway.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mInputManagerCompat != null) {
            int[] deviceIds = mInputManagerCompat.getInputDeviceIds();
            for (int deviceID : deviceIds) {
                dev = mInputManagerCompat.getInputDevice(deviceID);
                if (dev != null) {
                    String name = dev.getName();
                    int sources = dev.getSources();
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // isExternal is looked up by reflection. If that fails, invoke returns
                            // null and unboxing it throws, which the catch absorbs, so the device
                            // is then judged by its sources like an external one.
                            boolean isExternal = (boolean) invoke(dev, "isExternal", null);
                            if (!isExternal) {
                                internalGameControllerCount++;
                                continue;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isGameController(sources)) {
                        gameControllers.add(dev);
                        // Devices sharing a name keep only the last one in the map but all stay in
                        // the list, so the counts below use the list.
                        gameControllersMap.put(name, dev);
                    }
                }
            }
        }

        int gameControllerCount = gameControllers.size();
        int btGameControllerCount = btGameControllerDevices.size();
        boolean isNameRefCorrect = true;
        // isNameRefCorrect ends true only when every Bluetooth controller's name is found among
        // the input controllers' names; with no Bluetooth controllers it stays true.
        for (BluetoothDevice dev1 : btGameControllerDevices) {
            String name = dev1.getName();
            if (!gameControllersMap.containsKey(name)) {
                isNameRefCorrect = false;
                break;
            }
        }

        List<InputDevice> otgGameControllerDevices = new ArrayList<>();

        // OTG entries are only made when input controllers outnumber Bluetooth ones; equal counts
        // or more Bluetooth controllers add nothing here.
        if (gameControllerCount > btGameControllerCount) {
            if (isNameRefCorrect || btGameControllerCount == 0) {
                for (InputDevice dev1 : gameControllers) {
                    String name = dev1.getName();
                    // Input controllers whose names match no Bluetooth controller are taken as
                    // wired.
                    if (!btGameControllersMap.containsKey(name)) {
                        otgGameControllerDevices.add(dev1);
                        int index = otgGameControllerDevices.size() - 1;
                        // Addresses run OTG, OTG1, OTG2 in order found: three input controllers
                        // with one matching Bluetooth pad leave two wired ones, addressed OTG and
                        // OTG1.
                        String addr = "OTG" + (index == 0 ? "" : (index + ""));
                        ControllerDevice gameController = new ControllerDevice();
                        gameController.setDevice(dev1);
                        gameController.setName(name);
                        gameController.setAddress(addr);
                        ret.add(gameController);
                    }
                }
            } else {
                // Input device names can't be matched to the Bluetooth ones, so add placeholder OTG entries
                int otgGameControllerCount = gameControllerCount - btGameControllerCount;
                for (int i = 0; i < otgGameControllerCount; i++) {
                    String name1 = "OTG" + (i == 0 ? "" : (i + ""));
                    String addr = "OTG" + (i == 0 ? "" : (i + ""));
                    ControllerDevice gameController = new ControllerDevice();
                    gameController.setName(name1);
                    gameController.setAddress(addr);
                    ret.add(gameController);
                }
            }
        }
        return ret;
    }

    private boolean isGameController(int sources) {
        boolean ret = false;
        // Counts as a game controller when all bits of either the gamepad or the joystick source
        // are set.
        if ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
            ret = true;
        }
        return ret;
    }

    /**
     * Calls a method declared directly on obj's runtime class, not an inherited one; a null
     * parameterTypes means no parameters. A null obj throws before the try, while any reflection
     * failure prints the stack trace and yields null.
     */
    public static Object invoke(Object obj, String method, Class[] parameterTypes, Object... params) {
        Class clazz = obj.getClass();
        Object ret = null;
        try {
            Method declaredMethod = clazz.getDeclaredMethod(method, parameterTypes);
            ret = declaredMethod.invoke(obj, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Receives one call per device each time a rescan finds it newly present or gone.
     */
    public interface ControllerDeviceListener {
        public void onControllerDeviceAdded(final ControllerDevice device);

        public void onControllerDeviceRemoved(final ControllerDevice device);
    }

    /**
     * One detected controller: the address is a Bluetooth MAC or an OTG label, and device holds a
     * BluetoothDevice, an InputDevice or nothing.
     */
    public static class ControllerDevice {
        private int device_id;
        private String name;
        private String address;
        private Object device;

        public ControllerDevice() {
        }

        public int getDevice_id() {
            return device_id;
        }

        public void setDevice_id(int device_id) {
            this.device_id = device_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Object getDevice() {
            return device;
        }

        public void setDevice(Object device) {
            this.device = device;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ControllerDevice that = (ControllerDevice) o;

            // The address is compared with no null check, so instances being compared need a
            // non-null address; every instance built in getConnectedControllerDevices sets one.
            return (name != null ? name.equals(that.name) : that.name == null) && address.equals(that.address);

        }

        @Override
        public int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            // Uses the same two fields as equals, 31 times the name hash plus the address hash, so
            // hash-based collections stay consistent.
            result = 31 * result + address.hashCode();
            return result;
        }
    }

    /**
     * Thrown only by initialize for a missing Context, and caught in the constructor.
     */
    private class ControllerManagerException extends Exception {
        public ControllerManagerException(String msg) {
            super(msg);
        }
    }
}
