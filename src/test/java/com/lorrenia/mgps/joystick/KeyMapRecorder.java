package com.lorrenia.mgps.joystick;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;

import com.lorrenia.mgps.joystick.map.KeyMap;
import com.lorrenia.mgps.joystick.map.KeyMapEvent;

import org.robolectric.shadows.ShadowInputDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the emulator core: records what KeyMapController hands to its OnKeyMapListener.
 */
public class KeyMapRecorder implements KeyMapController.OnKeyMapListener {
    public final List<Integer> inputs = new ArrayList<>();
    public final List<Boolean> virtualKeyboard = new ArrayList<>();
    public final List<String> motions = new ArrayList<>();

    /**
     * Registers a new KeyMapController for the emulator, as the app's screen does, and listens to it.
     */
    public static KeyMapRecorder register(Context context, KeyMap.EmuMap emu) {
        // Dropping the singleton makes every register build a new controller. That controller
        // reads the key map file again.
        KeyMapController.instance = null;
        KeyMapController.getInstance().register(context, emu);
        // The listener is set after register, so nothing sent during register is recorded.
        return attach();
    }

    /**
     * @return a key event from a gamepad named device, as Android delivers it
     */
    public static KeyEvent gamepadKey(int action, int keyCode, String device) {
        KeyEvent event = new KeyEvent(action, keyCode);
        // The device name is what the blacklist is matched against.
        shadowOf(event).setDevice(ShadowInputDevice.makeInputDeviceNamed(device));
        return event;
    }

    /**
     * Presses and releases the key on a gamepad through KeyMapController.
     */
    public static void press(int keyCode) {
        KeyMapController.getInstance().dispatchKeyEvent(gamepadKey(KeyEvent.ACTION_DOWN, keyCode, "Gamepad"));
        KeyMapController.getInstance().dispatchKeyEvent(gamepadKey(KeyEvent.ACTION_UP, keyCode, "Gamepad"));
    }

    public static KeyMapRecorder attach() {
        KeyMapRecorder recorder = new KeyMapRecorder();
        KeyMapController.getInstance().setOnKeyMapListener(recorder);
        return recorder;
    }

    @Override
    public void onKeyMap(int[] inputData, KeyMapEvent keyEvent, KeyEvent event) {
        // Only the first value of inputData is kept.
        inputs.add(inputData[0]);
    }

    @Override
    public void onVirtualKeyboard(boolean show) {
        virtualKeyboard.add(show);
    }

    @Override
    public void onGenericMotionEvent(int stick, float x, float y) {
        // The format is stick:x,y, for example "201:0.5,-0.5".
        motions.add(stick + ":" + x + "," + y);
    }
}
