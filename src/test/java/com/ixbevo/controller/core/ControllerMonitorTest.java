/*
 * Robolectric tests for ControllerMonitor, PaBluetoothSppMonitor and ControllerManager.
 * BluetoothPad plays a gamepad through shadowed ACL broadcasts and its end of the SPP socket.
 * start wires a monitor as KeyMapController does: events collects key, pressure, stick and state
 * lines, messages keeps a copy of each handler message, and devices records added and removed
 * devices. SPP traffic is handled on a worker thread and reported on the main looper. Tests
 * therefore poll with await, which idles the looper between checks, instead of asserting at once.
 */
package com.ixbevo.controller.core;

import static com.ixbevo.controller.core.BluetoothPad.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.InputDevice;

import com.flydigi.sdk.android.FDGamepadButton;
import com.flydigi.sdk.android.FDGamepadDirectionPad;
import com.ixbevo.controller.component.bluetooth.spp.BluetoothSPP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControllerMonitorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BluetoothPad.Events events = new BluetoothPad.Events();
    /**
     * Copies are stored because the looper recycles a Message once handleMessage returns.
     */
    private final List<Message> messages = new ArrayList<>();
    private final List<String> devices = new ArrayList<>();
    private final ControllerManager.ControllerDeviceListener deviceRecorder = new ControllerManager.ControllerDeviceListener() {
        @Override
        public void onControllerDeviceAdded(ControllerManager.ControllerDevice device) {
            devices.add("added " + device.getName() + " " + device.getAddress());
        }

        @Override
        public void onControllerDeviceRemoved(ControllerManager.ControllerDevice device) {
            devices.add("removed " + device.getName() + " " + device.getAddress());
        }
    };
    private ControllerMonitor monitor;

    /**
     * Starts a ControllerMonitor the way KeyMapController does, with a handler for its messages.
     */
    private void start(Context context) {
        monitor = new ControllerMonitor(context);
        monitor.setListener(events, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        });
        monitor.setControllerDeviceListener(deviceRecorder);
        monitor.startMonitor();
    }

    private BluetoothPad papaPad() throws Exception {
        BluetoothPad pad = BluetoothPad.connectedPapa();
        // connectedPapa has already answered and switched the pad. Its events are dropped so each
        // test sees only its own.
        events.lines.clear();
        return pad;
    }

    @Test
    public void bluetoothPadsAndExternalGamepadsAreListedAsTheyComeAndGo() {
        start(context);
        // Neither the headset nor the keyboard shows up in devices. Only the PaPa pad and the USB
        // gamepad do.
        new BluetoothPad("66:55:44:33:22:11", "Headset", BluetoothClass.Device.Major.AUDIO_VIDEO)
                .acl(BluetoothDevice.ACTION_ACL_CONNECTED);
        new BluetoothPad("77:55:44:33:22:11", "Keyboard", BluetoothClass.Device.PERIPHERAL_KEYBOARD)
                .acl(BluetoothDevice.ACTION_ACL_CONNECTED); // stays connected: no game controller, no OTG placeholder
        BluetoothPad pad = BluetoothPad.connected("PaPa");
        // Three frames from the app mean SPP is open and the requests were sent.
        await(() -> pad.received().size() == 3); // SPP opened: the pad is asked for its info
        pad.acl(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        InputDevice otg = new InputDevice.Builder().setId(7).setName("USB Gamepad")
                .setSources(InputDevice.SOURCE_GAMEPAD).setExternal(true).build();
        shadowOf(context.getSystemService(InputManager.class)).addInputDevice(otg);
        // Each input-device listener handler registered with InputManagerGlobal is read by
        // reflection and sent the message directly.
        List<Handler> inputListeners = ReflectionHelpers.getField(InputManagerGlobal.getInstance(), "mInputDeviceListeners");
        for (Handler listener : inputListeners) {
            listener.obtainMessage(1, 7, 0).sendToTarget(); // the input system reports the device added
        }
        BluetoothPad.idle();

        // The USB gamepad is listed with OTG where a Bluetooth pad has its address.
        assertEquals(Arrays.asList("added PaPa 00:11:22:33:44:55", "removed PaPa 00:11:22:33:44:55",
                "added USB Gamepad OTG"), devices);
    }

    @Test
    public void papaPadAnswersFillItsInfoAndItIsSwitchedToSppInput() throws Exception {
        start(context);
        BluetoothPad pad = BluetoothPad.connected("PaPa");
        await(() -> pad.received().size() == 3);
        // Each request is a frame without payload. F600, 0500 and 1400 are types 246, 5 and 20,
        // each with length 0.
        assertEquals(Arrays.asList("F600", "0500", "1400"), pad.received());

        pad.answerAsPapa();
        await(() -> !messages.isEmpty());
        Message message = messages.get(0);
        ControllerInfo info = (ControllerInfo) message.obj;
        assertEquals(10000, message.what);
        assertEquals(1, message.arg1);
        // The id ABCD is the hex of the hardware id bytes AB CD. The name, version, vendor and
        // product come from the 246 frame.
        assertEquals(Arrays.asList("ABCD", "PaPa 2", "18.3", "00:11:22:33:44:55", "1234", "5678"),
                Arrays.asList(info.getId(), info.getName(), info.getVersion(), info.getMac(), info.getVendor(), info.getProduct()));
        // The 5 answer 80, 1, 0 gives battery 80, sensorOn true and virbrateOn false. hasMotor
        // comes from the hardware info.
        assertTrue(info.getExtra(), info.getExtra().contains("\"battery\":80,\"sensorOn\":true,\"virbrateOn\":false,\"hasMotor\":true"));
        await(() -> pad.received().size() == 4);
        // The fourth frame switches SPP input on: type 2, length 1, payload 1.
        assertEquals("020101", pad.received().get(3));

        // Closing the feeder ends the stream the app reads. The test waits for state 0 before the
        // pad reconnects.
        pad.socket().getInputStreamFeeder().close(); // the pad goes away and comes back without answering
        await(() -> events.lines.contains("state 0"));
        pad.acl(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        pad.acl(BluetoothDevice.ACTION_ACL_CONNECTED);
        await(() -> messages.size() == 2);
        // The reconnected pad sends no answers, so the second message reports arg1 0, as for a
        // device that never answers.
        assertEquals(0, messages.get(1).arg1);
    }

    @Test
    public void sppStoppedWhileStillConnectingStaysClosed() throws Exception {
        start(context);
        BluetoothPad pad = new BluetoothPad("00:11:22:33:44:55", "PaPa", BluetoothClass.Device.Major.PERIPHERAL);
        // blockConnect holds the socket's connect, so stopMonitor runs while the connection is
        // still being made.
        pad.socket().blockConnect();
        pad.acl(BluetoothDevice.ACTION_ACL_CONNECTED);
        monitor.stopMonitor();
        pad.socket().unblockConnect();
        // Gives the worker thread time to finish the released connect, and idle then runs what it
        // posted. No request may have been sent, and the last state must be 0.
        Thread.sleep(200);
        BluetoothPad.idle();
        assertEquals(Collections.emptyList(), pad.received());
        assertEquals("state 0", events.lines.get(events.lines.size() - 1));
    }

    @Test
    public void deviceThatNeverAnswersIsReportedAsNoPapaPadAfterThreeSeconds() {
        start(context);
        long start = System.currentTimeMillis();
        BluetoothPad.connected("Keyboard");
        await(() -> !messages.isEmpty());
        assertEquals(0, messages.get(0).arg1);
        // await allows five seconds, so the three-second wait fits within it.
        assertTrue(System.currentTimeMillis() - start >= 3000);
    }

    @Test
    public void inputReportsBecomeKeyPressureAndStickEvents() throws Exception {
        start(context);
        BluetoothPad pad = papaPad();
        // Buttons 0x0005 set bits 0 and 2, which are KEY_CODES entries A (96) and X (99). L2 at
        // 255 gives pressure 1.0 on key 104. Left X at 127 gives 127/127 = 1.0 on stick 200.
        pad.send(1, 0x00, 0x05, 255, 0, 127, 0, 0, 0);    // A and X down, L2 pressed, left stick right
        // Only changes are reported. A stays down and is not repeated, and X goes up. L2 at 0
        // gives 0.0. 0x81 as a signed byte is -127, so right Y is -1.0 on stick 201.
        pad.send(1, 0x00, 0x01, 0, 0, 127, 0, 0, 0x81);   // X up, L2 released, right stick up
        await(() -> events.lines.size() == 7);
        assertEquals(Arrays.asList("down 96", "down 99", "pressure 104 1.0", "stick 200 1.0,0.0",
                "up 99", "pressure 104 0.0", "stick 201 0.0,-1.0"), events.lines);
    }

    @Test
    public void setVibrateSendsBothIntensitiesToThePad() throws Exception {
        // A monitor that was never started must accept setVibrate without a pad.
        new ControllerMonitor(context).setVibrate(200, 100); // not started: no pad to vibrate
        start(context);
        BluetoothPad pad = papaPad();
        monitor.setVibrate(200, 100);
        // 0302C864 is type 3, length 2, then 200 (C8) and 100 (64).
        assertEquals("0302C864", pad.received().get(pad.received().size() - 1));
    }

    @Test
    public void sppMonitorOpensSppOnConnectAndReportsWhatThePadAnswered() throws Exception {
        PaBluetoothSppMonitor sppMonitor = new PaBluetoothSppMonitor(context);
        sppMonitor.setVibrate(10, 20); // not started: no pad to vibrate
        sppMonitor.setListener(events, new Handler(Looper.getMainLooper()));
        BluetoothPad pad = BluetoothPad.connected("PaPa");
        await(() -> pad.received().size() == 4);
        // Used on its own, this monitor sends the switch frame 020101 before the three requests.
        assertEquals(Arrays.asList("020101", "F600", "0500", "1400"), pad.received());

        pad.answerAsPapa();
        await(() -> "PaPa 2".equals(sppMonitor.getControllerInfos().get(0).getName()));
        // Setting the listener again keeps the known pad, so its info is still at index 0.
        sppMonitor.setListener(events, new Handler(Looper.getMainLooper())); // set again: the pad stays
        ControllerInfo info = sppMonitor.getControllerInfos().get(0);
        // The id is "0" here and becomes "1" after one reconnect below.
        assertEquals(Arrays.asList("0", "18.3"), Arrays.asList(info.getId(), info.getVersion()));

        sppMonitor.setVibrate(10, 20);
        // 10 and 20 are 0A and 14 in hex.
        assertEquals("03020A14", pad.received().get(pad.received().size() - 1));

        BluetoothSPP first = sppMonitor.mControllers.get("00:11:22:33:44:55").mBluetoothSPP;
        pad.acl(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        pad.acl(BluetoothDevice.ACTION_ACL_CONNECTED);
        // first is the BluetoothSPP of the earlier connection. Reconnecting must leave it stopped.
        assertEquals(0, first.getServiceState()); // the serial service of the first connection is stopped
        assertEquals("1", sppMonitor.getControllerInfos().get(0).getId()); // one new connection
        sppMonitor.removeListener();
        // removeListener stops the service of the current connection too.
        assertEquals(0, sppMonitor.mControllers.get("00:11:22:33:44:55").mBluetoothSPP.getServiceState());
    }

    @Test
    public void aListenerThatLeavesOnItsFirstDeviceKeepsNoOtherListenerFromHearing() {
        ControllerManager manager = new ControllerManager(context);
        manager.addListener(new ControllerManager.ControllerDeviceListener() {
            @Override
            public void onControllerDeviceAdded(ControllerManager.ControllerDevice device) {
                // Removing itself while the add is being dispatched must not make deviceRecorder
                // miss the same event.
                manager.removeListener(this);
            }

            @Override
            public void onControllerDeviceRemoved(ControllerManager.ControllerDevice device) {
            }
        });
        manager.addListener(deviceRecorder);
        manager.startManager();
        new BluetoothPad("00:11:22:33:44:55", "Pad", BluetoothClass.Device.Major.PERIPHERAL)
                .acl(BluetoothDevice.ACTION_ACL_CONNECTED);
        assertEquals(Arrays.asList("added Pad 00:11:22:33:44:55"), devices);
    }

    @Test
    public void flydigiThumbstickReachesTheListener() {
        // Started with an Activity instead of the application. The test then drives mFDGamepad's
        // axis handler directly.
        start(Robolectric.buildActivity(Activity.class).get());
        monitor.mFDGamepad.axisEventHandler.axisChangedHandler(
                new FDGamepadDirectionPad(FDGamepadButton.Code.DPAD_THUMBSTICK_L), 0.5f, -0.5f);
        // The left thumbstick reaches onLeftStick on code 200, with x and y unchanged.
        assertEquals(Arrays.asList("stick 200 0.5,-0.5"), events.lines);

        monitor.removeListener();
        monitor.mFDGamepad.axisEventHandler.axisChangedHandler(
                new FDGamepadDirectionPad(FDGamepadButton.Code.DPAD_THUMBSTICK_R), 0.5f, -0.5f);
        // After removeListener, the right thumbstick adds no line.
        assertEquals(1, events.lines.size());
    }

    @Test
    public void getInstanceForANewActivityUsesThatActivity() {
        Activity first = Robolectric.buildActivity(Activity.class).get();
        Activity second = Robolectric.buildActivity(Activity.class).get();
        // Each singleton is first made for one activity. Asking again with a second activity must
        // give instances whose mContext is the second.
        ControllerMonitor.getInstance(first);
        PaBluetoothSppMonitor.getInstance(first);
        ControllerManager.getInstance(first);
        assertSame(second, ReflectionHelpers.getField(ControllerMonitor.getInstance(second), "mContext"));
        assertSame(second, ReflectionHelpers.getField(PaBluetoothSppMonitor.getInstance(second), "mContext"));
        assertSame(second, ReflectionHelpers.getField(ControllerManager.getInstance(second), "mContext"));
    }
}
