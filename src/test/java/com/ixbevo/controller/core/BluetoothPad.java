package com.ixbevo.controller.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.ixbevo.controller.core.util.ByteUtility;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays a Bluetooth gamepad on Robolectric's shadows: its ACL broadcasts and its end of the SPP socket.
 */
public class BluetoothPad {
    public final BluetoothDevice device;
    private final List<String> received = new ArrayList<>();

    public BluetoothPad(String address, String name, int majorClass) {
        // Bluetooth must read as enabled for the app to use the pad.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(new BluetoothClass(majorClass));
    }

    public static BluetoothPad connected(String name) {
        // A fixed address, which tests use to find this pad's entries.
        BluetoothPad pad = new BluetoothPad("00:11:22:33:44:55", name, BluetoothClass.Device.Major.PERIPHERAL);
        pad.acl(BluetoothDevice.ACTION_ACL_CONNECTED);
        return pad;
    }

    /**
     * Connects a PaPa pad, answers the app's requests and waits until the app switches it to SPP input.
     */
    public static BluetoothPad connectedPapa() throws IOException {
        BluetoothPad pad = connected("PaPa");
        // The app sends three requests once SPP is open. The fourth frame switches the pad to SPP
        // input.
        await(() -> pad.received().size() == 3);
        pad.answerAsPapa();
        await(() -> pad.received().size() == 4);
        return pad;
    }

    public void acl(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
    }

    ShadowBluetoothSocket socket() throws IOException {
        // The UUID is ignored, so the app and the pad share this socket.
        return shadowOf(device.createRfcommSocketToServiceRecord(null)); // the shadow hands out one socket
    }

    /**
     * @return the frames the app has sent to the pad so far, in hex
     */
    public List<String> received() {
        // Bytes in the sink are consumed once read, so frames build up in received across calls.
        try {
            InputStream in = socket().getOutputStreamSink();
            // Reads only when a whole header is there and expects the payload to have arrived with
            // it. The frame length is 2 plus the length byte.
            while (in.available() >= 2) {
                int type = in.read();
                byte[] frame = new byte[2 + in.read()];
                frame[0] = (byte) type;
                frame[1] = (byte) (frame.length - 2);
                in.read(frame, 2, frame.length - 2);
                received.add(ByteUtility.bytesToHexString(frame));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return received;
    }

    /**
     * Sends a frame from the pad: its type, then the payload.
     */
    public void send(int type, int... payload) throws IOException {
        // Each payload value is cut to one byte, so 0xAB stays and 'P' becomes its character code.
        byte[] frame = new byte[payload.length + 2];
        frame[0] = (byte) type;
        frame[1] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[i + 2] = (byte) payload[i];
        }
        socket().getInputStreamFeeder().write(frame);
        // socket() hands back the same shadow, so this flushes the stream just written.
        socket().getInputStreamFeeder().flush();
    }

    /**
     * Answers the app's requests as a PaPa pad: hardware id AB CD, battery 80 with sensor on,
     * then hardware info: version 0x0123 (18.3), vendor 1234, product 5678, a motor, named "PaPa 2".
     */
    public void answerAsPapa() throws IOException {
        send(20, 0xAB, 0xCD);
        send(5, 80, 1, 0);
        send(246, 0x01, 0x23, 0x12, 0x34, 0x56, 0x78, 1, 0, 'P', 'a', 'P', 'a', ' ', '2');
    }

    public static void idle() {
        // Runs the tasks posted to the main looper, where the SPP callbacks arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(BooleanSupplier condition) {
        // Polls every 5 ms for up to 5 s. The looper runs on each pass because the background SPP
        // thread posts its results there.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /**
     * Records what a ControllerListener hears, one line an event.
     */
    public static class Events implements ControllerListener {
        public final List<String> lines = new ArrayList<>();

        @Override
        public void onKeyDown(int keyCode, PadKeyEvent keyEvent) {
            lines.add("down " + keyCode);
        }

        @Override
        public void onKeyUp(int keyCode, PadKeyEvent keyEvent) {
            lines.add("up " + keyCode);
        }

        @Override
        public void onKeyPressure(int keyCode, float pressure, PadKeyEvent keyEvent) {
            lines.add("pressure " + keyCode + " " + pressure);
        }

        @Override
        public void onLeftStick(float x, float y, PadMotionEvent motionEvent) {
            // The motion event's key code tells the left stick from the right.
            lines.add("stick " + motionEvent.getKeyCode() + " " + x + "," + y);
        }

        @Override
        public void onRightStick(float x, float y, PadMotionEvent motionEvent) {
            lines.add("stick " + motionEvent.getKeyCode() + " " + x + "," + y);
        }

        @Override
        public void onStateEvent(PadStateEvent stateEvent) {
            lines.add("state " + stateEvent.getState());
        }
    }
}
