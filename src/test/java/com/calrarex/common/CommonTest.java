/*
 * Checks that MyJson's typed getters fall back to their defaults, and checks FileWrapper's natural
 * order.
 */
package com.calrarex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CommonTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void myJsonGivesTheDefaultForMissingOrWronglyTypedKeys() throws Exception {
        MyJson json = new MyJson("{\"name\":\"fba\",\"count\":3,\"list\":[1]}");
        assertEquals("fba", json.getString("name", "none"));
        assertEquals("none", json.getString("missing", "none"));
        assertEquals(3, json.getInt("count", -1));
        // name holds a string, so getInt gives the default -1, and getLong below gives the default
        // 7.
        assertEquals(-1, json.getInt("name", -1));
        assertEquals(Long.valueOf(7), json.getLong("name", 7L));
        // With a Double default, count comes back as a Double, 3.0.
        assertEquals(Double.valueOf(3), json.getString("count", (Double) null));
        assertEquals(Boolean.TRUE, json.getBoolean("missing", true));
        assertEquals(1, json.getJSONArray("list", null).length());
        assertNull(json.getJSONArray("name", null));
        JSONObject fallback = new JSONObject();
        assertSame(fallback, json.getJSONObject("list", fallback));
        // A key holding an array, like list, returns the same fallback object, and so does an
        // empty key.
        assertSame(fallback, json.getJSONObject("", fallback));
    }

    @Test
    public void filesListFoldersFirstThenByName() throws Exception {
        List<FileWrapper> files = new ArrayList<>();
        files.add(new FileWrapper(folder.newFile("a")));
        files.add(new FileWrapper(folder.newFolder("d")));
        files.add(new FileWrapper(folder.newFile("c")));
        files.add(new FileWrapper(folder.newFolder("b")));
        // Made in the order a, d, c, b. The sort must put folders b and d first, then files a and
        // c, each group by name.
        Collections.sort(files);
        List<String> names = new ArrayList<>();
        for (FileWrapper file : files) {
            names.add(file.getFile().getName());
        }
        assertEquals(Arrays.asList("b", "d", "a", "c"), names);
    }
}
