/*
 * Checks that BlackListManager saves its blacklist to MG/config/blacklist_config.ini and reloads
 * it in a new instance. It matches any device name that contains a listed value, ignoring case,
 * and KeyMapController ignores key events from such a device. freshManager drops the singleton
 * before each read, so every check goes through the file rather than through memory.
 */
package com.lorrenia.mgps.joystick.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.KeyEvent;

import com.lorrenia.mgps.joystick.KeyMapController;
import com.lorrenia.mgps.joystick.KeyMapRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BlackListManagerTest {

    /**
     * Drops the singleton, which keeps the external storage of the test that made it, as a new app start would.
     */
    public static BlackListManager freshManager() {
        ReflectionHelpers.setStaticField(BlackListManager.class, "instance", null);
        // mapIniFile is cleared too, so the next getInstance opens the file for the current test's
        // storage again.
        BlackListManager.mapIniFile = null;
        return BlackListManager.getInstance();
    }

    @Test
    public void blacklistPersistsMatchesContainedNamesInAnyCaseAndSilencesTheDevice() throws Exception {
        freshManager().writeBlackList(Collections.singletonMap("vendor", "BadPad"));
        File file = new File(Environment.getExternalStorageDirectory(), "MG/config/blacklist_config.ini");
        assertTrue(file.length() > 0);

        BlackListManager manager = freshManager();
        // The stored value is BadPad, not the key vendor. "my BADPAD 2" contains it when case is
        // ignored.
        assertTrue(manager.isInBlackList("my BADPAD 2"));
        assertFalse(manager.isInBlackList("Gamepad"));

        KeyMapRecorder core = KeyMapRecorder.register(RuntimeEnvironment.getApplication(), KeyMap.EmuMap.FBA);
        KeyMapController.getInstance().dispatchKeyEvent(
                KeyMapRecorder.gamepadKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, "badpad"));
        // The blacklisted device's key gives no onKeyMap call at all, not even a 0.
        assertEquals(Collections.emptyList(), core.inputs);

        // The list form of writeBlackList is also persisted and matched by contained name.
        freshManager().writeBlackList(Arrays.asList("EvilPad"));
        assertTrue(freshManager().isInBlackList("my EVILPAD"));
        assertFalse(freshManager().isInBlackList("Gamepad"));

        // The hand-written entry's value is empty, and Gamepad must still not be reported as
        // blacklisted.
        Files.write(file.toPath(), "[BT_BLACK_LIST]\nEvilPad=\n".getBytes()); // a name with no part to match
        assertFalse(freshManager().isInBlackList("Gamepad"));
    }
}
