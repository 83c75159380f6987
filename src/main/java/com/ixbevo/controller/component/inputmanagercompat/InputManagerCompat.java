/*
 * Wraps the system InputManager, obtained through Factory from a Context, and passes device
 * queries straight through. It adapts this package's listener interface to the platform one. Each
 * registered listener gets its own platform delegate, kept in a map keyed by that listener so
 * unregisterInputDeviceListener can find the delegate to remove.
 */
package com.ixbevo.controller.component.inputmanagercompat;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.view.InputDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * 对 Android {@link InputManager} 的封装: 输入设备的查询与增删监听
 */
public class InputManagerCompat {

	private final InputManager mInputManager;
	private final Map<InputDeviceListener, InputManager.InputDeviceListener> mListeners = new HashMap<>();

	public interface InputDeviceListener {
		void onInputDeviceAdded(int deviceId);

		void onInputDeviceChanged(int deviceId);

		void onInputDeviceRemoved(int deviceId);
	}

	public static class Factory {
		public static InputManagerCompat getInputManager(Context context) {
			// Each call builds a new wrapper with an empty listener map, so a listener must be
			// unregistered through the same instance that registered it.
			return new InputManagerCompat((InputManager) context.getSystemService(Context.INPUT_SERVICE));
		}
	}

	private InputManagerCompat(InputManager inputManager) {
		mInputManager = inputManager;
	}

	public InputDevice getInputDevice(int id) {
		return mInputManager.getInputDevice(id);
	}

	public int[] getInputDeviceIds() {
		return mInputManager.getInputDeviceIds();
	}

	public void registerInputDeviceListener(final InputDeviceListener listener, Handler handler) {
		InputManager.InputDeviceListener delegate = new InputManager.InputDeviceListener() {
			@Override
			public void onInputDeviceAdded(int deviceId) {
				listener.onInputDeviceAdded(deviceId);
			}

			@Override
			public void onInputDeviceRemoved(int deviceId) {
				listener.onInputDeviceRemoved(deviceId);
			}

			@Override
			public void onInputDeviceChanged(int deviceId) {
				listener.onInputDeviceChanged(deviceId);
			}
		};
		// The pair is stored so the caller's listener object is enough to look up its delegate
		// later.
		mListeners.put(listener, delegate);
		mInputManager.registerInputDeviceListener(delegate, handler);
	}

	public void unregisterInputDeviceListener(InputDeviceListener listener) {
		InputManager.InputDeviceListener delegate = mListeners.remove(listener);
		// A listener that was never registered, or was already removed, yields null and is
		// ignored.
		if (delegate != null) {
			mInputManager.unregisterInputDeviceListener(delegate);
		}
	}
}
