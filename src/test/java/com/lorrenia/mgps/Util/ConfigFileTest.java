/*
 * Checks that ConfigFile writes its sections and entries so that a new ConfigFile on the same path
 * reads them back, including an empty section, a value containing '=', and the absence of a
 * removed section. It also checks that save returns false when it cannot write, and that reload
 * discards puts made after the last save.
 */
package com.lorrenia.mgps.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Collections;

public class ConfigFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sectionsAndEntriesSurviveSaveAndReloadButUnsavedChangesDoNot() throws Exception {
        String path = folder.newFile("config.ini").getPath();
        ConfigFile config = new ConfigFile(path);
        config.put("A", "key", "v=1");
        config.put(new ConfigFile.ConfigSection("Empty"));
        config.put("B", "x", "y");
        config.remove("B");
        assertTrue(config.save());
        // The missing subfolder is never created, so writing there fails and save reports false
        // rather than throwing.
        assertFalse(new ConfigFile(folder.getRoot() + "/missing/config.ini").save());
        config.put("C", "unsaved", "1");

        // Reload rereads the saved file, so section C, which was put after save, is gone from this
        // same instance.
        assertTrue(config.reload());
        assertNull(config.get("C"));
        ConfigFile reread = new ConfigFile(path);
        assertEquals(Collections.singleton("key"), reread.get("A").keySet());
        assertEquals("v=1", reread.get("A").get("key"));
        assertNotNull(reread.get("Empty"));
        assertNull(reread.get("B"));
    }
}
