/*
 * A manual run that asserts nothing. It builds EmuBaseActivity under Robolectric and sets a
 * KeyMapController listener that prints each mapped input. It then sends a down and an up for each
 * name in -Dkeys, runs pending main-looper work and prints whether bannerContainer is visible.
 */
package com.calrarex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.calrarex.arc.R;
import com.lorrenia.mgps.joystick.KeyMapController;
import com.lorrenia.mgps.joystick.KeyMapRecorder;
import com.lorrenia.mgps.joystick.map.KeyMapEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app's screen with Robolectric playing the phone, presses the gamepad keys named by
 * -Dkeys (KeyEvent names without KEYCODE_, e.g. BUTTON_X,DPAD_LEFT) and prints what reaches the emulator core.
 * Run only on request: mvn -q test -Dtest=EmuBaseActivityLauncher -Dkeys=BUTTON_X
 */
@RunWith(RobolectricTestRunner.class)
public class EmuBaseActivityLauncher {

    @Test
    public void launch() {
        EmuBaseActivity activity = Robolectric.buildActivity(EmuBaseActivity.class).setup().get();
        KeyMapController.getInstance().setOnKeyMapListener(new KeyMapController.OnKeyMapListener() {
            @Override
            public void onKeyMap(int[] inputData, KeyMapEvent keyEvent, KeyEvent event) {
                // Prints inputData[0] in binary and decimal. The emulator key is added only when
                // keyEvent is not null.
                System.out.println("  input bits: " + Integer.toBinaryString(inputData[0]) + " (" + inputData[0] + ")"
                        + (keyEvent == null ? "" : ", emulator key " + keyEvent.getEmuKey()));
            }

            @Override
            public void onVirtualKeyboard(boolean show) {
            }

            @Override
            public void onGenericMotionEvent(int stick, float x, float y) {
            }
        });
        // Defaults to BUTTON_X. Each name is trimmed and prefixed, so " DPAD_LEFT" becomes
        // KEYCODE_DPAD_LEFT, and an unknown name yields KEYCODE_UNKNOWN.
        for (String key : System.getProperty("keys", "BUTTON_X").split(",")) {
            int keyCode = KeyEvent.keyCodeFromString("KEYCODE_" + key.trim());
            System.out.println(key.trim() + " down");
            activity.dispatchKeyEvent(KeyMapRecorder.gamepadKey(KeyEvent.ACTION_DOWN, keyCode, "Gamepad"));
            System.out.println(key.trim() + " up");
            activity.dispatchKeyEvent(KeyMapRecorder.gamepadKey(KeyEvent.ACTION_UP, keyCode, "Gamepad"));
        }
        // Runs the posted work first, so the visibility read afterwards reflects it.
        shadowOf(Looper.getMainLooper()).idle();
        boolean visible = activity.findViewById(R.id.bannerContainer).getVisibility() == View.VISIBLE;
        System.out.println("ad container visible: " + visible);
    }
}
