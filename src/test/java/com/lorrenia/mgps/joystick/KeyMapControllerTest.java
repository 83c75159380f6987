/*
 * Drives KeyMapController with Robolectric key, motion, Bluetooth and Flydigi events, and checks
 * through KeyMapRecorder what reaches the emulator core. Each test starts with register, which
 * drops the controller singleton, registers the chosen emulator map and attaches a new recorder,
 * so the recorder lists hold only what follows. press sends a down and then an up event. inputs
 * keeps inputData[0] from every onKeyMap call, so a mapped press shows up as its key value
 * followed by 0.
 */
package com.lorrenia.mgps.joystick;

import static com.lorrenia.mgps.joystick.KeyMapRecorder.press;
import static com.lorrenia.mgps.joystick.KeyMapRecorder.register;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.flydigi.sdk.android.FDGamepad;
import com.flydigi.sdk.android.FDGamepadButton;
import com.ixbevo.controller.core.BluetoothPad;
import com.lorrenia.mgps.joystick.map.BlackListManagerTest;
import com.lorrenia.mgps.joystick.map.HandShankUtil;
import com.lorrenia.mgps.joystick.map.KeyCodes;
import com.lorrenia.mgps.joystick.map.KeyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyMapControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The FBA A button's code, parsed from the FBA conversion map. The default key map binds it to
     * KEYCODE_BUTTON_X, as the file test below asserts.
     */
    private final int fbaA = Integer.parseInt(HandShankUtil.fbaConvertMap.get(HandShankUtil.FBA_KEY_A));

    @Test
    public void dpadSetsDirectionBitsPspTheSecondSetAndWscItsButtons() {
        KeyMapRecorder core = register(context, KeyMap.EmuMap.FBA);
        press(KeyEvent.KEYCODE_DPAD_UP);
        press(KeyEvent.KEYCODE_BUTTON_THUMBL); // not mapped for FBA
        KeyMapController.getInstance().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)); // no input device
        // The release of up adds a 0. The unmapped THUMBL still calls the listener, adding 0 for
        // its down and 0 for its up. The DOWN event with no input device is still mapped, but only
        // ACTION_DOWN was sent, so no trailing 0 follows it.
        assertEquals(Arrays.asList(KeyCodes.KEY_UP.value(), 0, 0, 0, KeyCodes.KEY_DOWN.value()), core.inputs);

        core = register(context, KeyMap.EmuMap.PSP);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        // The PSP map reports the dpad with the LEFT1 family of codes, not with KEY_LEFT.
        assertEquals(Arrays.asList(KeyCodes.KEY_LEFT1.value(), 0), core.inputs);

        core = register(context, KeyMap.EmuMap.WSC);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        // The WSC map takes its left value from its own conversion map rather than from KeyCodes.
        int wscLeft = Integer.parseInt(HandShankUtil.wscConvertMap.get(HandShankUtil.WSC_KEY_LEFT));
        assertEquals(Arrays.asList(wscLeft, 0), core.inputs);
    }

    /**
     * Builds a one-pointer ACTION_MOVE joystick event from a device named Gamepad, with X/Y as the
     * left stick and Z/RZ as the right stick, and dispatches it as a generic motion.
     */
    private static void stick(float x, float y, float rx, float ry) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        coords.setAxisValue(MotionEvent.AXIS_Z, rx);
        coords.setAxisValue(MotionEvent.AXIS_RZ, ry);
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
        shadowOf(event).setDevice(ShadowInputDevice.makeInputDeviceNamed("Gamepad"));
        KeyMapController.getInstance().dispatchGenericMotionEvent(event);
    }

    @Test
    public void leftStickCrossingAnAxisPressesTheDpadAndRightStickGoesToTheCore() {
        KeyMapRecorder core = register(context, KeyMap.EmuMap.FBA);
        stick(1, 0, 0, 0);
        stick(-1, 0, 0, 0);
        stick(0, 0, 0.5f, -0.5f);
        // Moving to x=1 presses RIGHT. Moving to x=-1 releases it (0) and presses LEFT. Centring
        // the stick releases LEFT (0).
        assertEquals(Arrays.asList(KeyCodes.KEY_RIGHT.value(), 0, KeyCodes.KEY_LEFT.value(), 0), core.inputs);
        // For FBA the left stick becomes dpad keys, so only the right stick, 201, reaches
        // onGenericMotionEvent, and the third event's entry sits at index 2.
        assertEquals("201:0.5,-0.5", core.motions.get(2));

        core = register(context, KeyMap.EmuMap.PSP); // PSP's left stick stays analog
        stick(1, 0, 0, 0);
        assertEquals(Collections.emptyList(), core.inputs);
        // A single PSP event reports both sticks, 200 for the left and 201 for the right, and
        // produces no key inputs.
        assertEquals(Arrays.asList("200:1.0,0.0", "201:0.0,0.0"), core.motions);
    }

    @Test
    public void defaultKeyMapIsWrittenOnFirstLoadAndFileEditsTakeEffectOnTheNextLoad() throws Exception {
        register(context, KeyMap.EmuMap.FBA);
        // The first register writes the default map to external storage. Its text starts with the
        // [FBA] section and has a line binding A to BUTTON_X.
        File file = new File(Environment.getExternalStorageDirectory(), "MG/config/keymap_config.ini");
        String text = new String(Files.readAllBytes(file.toPath()), UTF_8);
        String buttonX = fbaA + "=" + KeyEvent.KEYCODE_BUTTON_X;
        assertTrue(text, text.startsWith("[FBA]\n") && text.contains("\n" + buttonX + "\n"));

        // Rebinds A to THUMBL in the file. The next register reloads it, so THUMBL now gives fbaA
        // then 0, and BUTTON_X, no longer mapped, gives 0 and 0.
        Files.write(file.toPath(), text.replace(buttonX, fbaA + "=" + KeyEvent.KEYCODE_BUTTON_THUMBL).getBytes(UTF_8));
        KeyMapRecorder core = register(context, KeyMap.EmuMap.FBA);
        press(KeyEvent.KEYCODE_BUTTON_THUMBL);
        press(KeyEvent.KEYCODE_BUTTON_X);
        assertEquals(Arrays.asList(fbaA, 0, 0, 0), core.inputs);
    }

    @Test
    public void padConnectingAndDisconnectingIsToldAndSetsTheVirtualKeyboard() {
        KeyMapRecorder core = register(context, KeyMap.EmuMap.FBA);
        BluetoothPad pad = BluetoothPad.connected("PaPa");
        // Connecting a pad shows the connected toast, and an ACL disconnect replaces it with the
        // disconnected one.
        assertEquals("手柄已连接", ShadowToast.getTextOfLatestToast());
        pad.acl(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertEquals("手柄已断开", ShadowToast.getTextOfLatestToast());

        // Blacklists BadPad. Its ACL connect must not disturb the good pad's toasts, and it adds
        // nothing to virtualKeyboard. That list holds only the four connect and disconnect events
        // of PaPa.
        BlackListManagerTest.freshManager().writeBlackList(Collections.singletonMap("vendor", "BadPad"));
        new BluetoothPad("66:55:44:33:22:11", "BadPad", BluetoothClass.Device.Major.PERIPHERAL)
                .acl(BluetoothDevice.ACTION_ACL_CONNECTED);
        pad.acl(BluetoothDevice.ACTION_ACL_CONNECTED); // beside a blacklisted pad
        assertEquals("手柄已连接", ShadowToast.getTextOfLatestToast());
        pad.acl(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertEquals("手柄已断开", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(true, false, true, false), core.virtualKeyboard);
    }

    @Test
    public void startVibrateSwellsAndFades() throws Exception {
        register(context, KeyMap.EmuMap.FBA);
        BluetoothPad pad = BluetoothPad.connectedPapa();

        KeyMapController.getInstance().startVibrate();
        // Runs 1.5 s of main-looper time so the whole vibration sequence is sent to the pad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        List<Integer> intensities = new ArrayList<>();
        // The first four received frames are skipped. Every later frame must start with 0302
        // followed by two equal hex bytes, and the first of these is taken as the intensity.
        for (String frame : pad.received().subList(4, pad.received().size())) {
            assertTrue(frame, frame.startsWith("0302") && frame.substring(4, 6).equals(frame.substring(6)));
            intensities.add(Integer.parseInt(frame.substring(4, 6), 16));
        }
        // Splits the sequence at its first maximum. The part up to the peak must already be in
        // ascending order, and the part from the peak onwards in descending order.
        int peak = intensities.indexOf(Collections.max(intensities));
        List<Integer> rising = new ArrayList<>(intensities.subList(0, peak + 1));
        List<Integer> falling = new ArrayList<>(intensities.subList(peak, intensities.size()));
        Collections.sort(rising);
        falling.sort(Collections.reverseOrder());
        assertEquals(rising, intensities.subList(0, peak + 1));
        assertEquals(falling, intensities.subList(peak, intensities.size()));
        // The swell must climb above 240 and start and end below 30.
        assertTrue(intensities.toString(), intensities.get(peak) > 240 && intensities.get(0) < 30
                && intensities.get(intensities.size() - 1) < 30);
    }

    @Test
    public void flydigiButtonReachesTheCoreAsItsMappedKey() {
        // An Activity is needed here rather than the application context, since the Flydigi pad
        // takes an Activity.
        KeyMapRecorder core = register(Robolectric.buildActivity(Activity.class).get(), KeyMap.EmuMap.FBA);
        // Takes the pad the controller monitor built and calls its button handler directly, as the
        // device would. BTN_X pressed with value 1 and then released with 0 maps like
        // KEYCODE_BUTTON_X, to fbaA then 0.
        FDGamepad gamepad = ReflectionHelpers.getField(KeyMapController.getInstance().mControllerMonitor, "mFDGamepad");
        gamepad.buttonEventHandler.buttonChangedHandler(new FDGamepadButton(FDGamepadButton.Code.BTN_X), 1, true);
        gamepad.buttonEventHandler.buttonChangedHandler(new FDGamepadButton(FDGamepadButton.Code.BTN_X), 0, false);
        assertEquals(Arrays.asList(fbaA, 0), core.inputs);
    }
}
