/*
 * Presses X on a gamepad through the activity. It expects the core to record the FBA A bit and
 * then 0, with the banner shown. After a recreate, as on rotation, KeyMapController's monitor must
 * hold the new activity as its context.
 */
package com.calrarex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.calrarex.arc.R;
import com.lorrenia.mgps.joystick.KeyMapController;
import com.lorrenia.mgps.joystick.KeyMapRecorder;
import com.lorrenia.mgps.joystick.map.HandShankUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EmuBaseActivityTest {

    @Test
    public void gamepadKeyReachesTheEmulatorAsItsFbaBitAndTheBannerShows() {
        // Drops any singleton from an earlier test, so the monitor is built for this activity.
        KeyMapController.instance = null;
        ActivityController<EmuBaseActivity> screen = Robolectric.buildActivity(EmuBaseActivity.class).setup();
        EmuBaseActivity activity = screen.get();
        KeyMapRecorder core = KeyMapRecorder.attach();

        activity.dispatchKeyEvent(KeyMapRecorder.gamepadKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, "Gamepad"));
        activity.dispatchKeyEvent(KeyMapRecorder.gamepadKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_X, "Gamepad"));
        shadowOf(Looper.getMainLooper()).idle();

        // The expected down value is the fbaConvertMap entry for FBA_KEY_A, parsed as an int. The
        // up sends 0.
        int fbaA = Integer.parseInt(HandShankUtil.fbaConvertMap.get(HandShankUtil.FBA_KEY_A));
        assertEquals(Arrays.asList(fbaA, 0), core.inputs);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bannerContainer).getVisibility());

        screen.recreate(); // as on rotation: the gamepads are set up again on the new screen
        Object monitor = ReflectionHelpers.getField(KeyMapController.getInstance(), "mControllerMonitor");
        // Were the monitor not set up again, it would still hold the old screen.
        assertSame(screen.get(), ReflectionHelpers.getField(monitor, "mContext"));
    }
}
