/*
 * Keeps a blacklist of device name fragments in an INI file under external storage and tests names
 * against it. Every public call first runs load, which makes sure the file and its folder exist,
 * creates the shared ConfigFile once and rereads it from disk. Writes replace the whole
 * BT_BLACK_LIST section and then save.
 */
package com.lorrenia.mgps.joystick.map;

import android.os.Environment;

import com.lorrenia.mgps.Util.ConfigFile;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BlackListManager{
    private static BlackListManager instance;
    /**
     * Static and shared across instances; created lazily by load and used directly by the static
     * modifyKeyMap.
     */
    static ConfigFile mapIniFile = null;
    private final String mapFileDir = Environment.getExternalStorageDirectory().getPath() + "/MG/config";
    private final String TAG = BlackListManager.class.getSimpleName();
    private final String BT_CONFIGURE_FILE_NAME = "blacklist_config.ini";
    private final String[] BT_CONFIG_SECTIONS = {"BT_BLACK_LIST"};

    public static BlackListManager getInstance() {
        if (instance == null) {
            instance = new BlackListManager();
        }
        return instance;
    }

    public BlackListManager() {
        // Loading here creates the config folder and file if they are missing.
        load();
    }

    private File getMapFile() {
        return new File(mapFileDir + "/"+BT_CONFIGURE_FILE_NAME);
    }

    private Map getMap(String sectionTitle) {
        Map<String, String> data = new HashMap<>();
        load();
        // Copies one section into a new map after rereading the file.
        ConfigFile.ConfigSection section = mapIniFile.get(sectionTitle);
        Set<String> set = section.keySet();
        for (String key : set) {
            data.put(key, section.get(key));
        }
        return data;
    }


    private void writeToConfig(String sectionTitle, Map<String, String> data) {
        load();
        Set<Map.Entry<String, String>> set = data.entrySet();
        for (Iterator<Map.Entry<String, String>> i = set.iterator(); i.hasNext(); ) {
            Map.Entry<String, String> entry = i.next();
            String key = entry.getKey();
            String name = data.get(key);
            if (mapIniFile != null) {
                // Each map value is written as the config parameter and the map key as its value,
                // the reverse of the map's own pairing.
                mapIniFile.put(sectionTitle, name, key);
            }
        }
        save();
    }

    private synchronized void load() {
        File file = getMapFile();
        if (file != null) {
            String path = file.getAbsolutePath();
            try {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                if (file.exists()) {
                    // A directory at the file's path is deleted so a plain file can be created
                    // there; File.delete only succeeds on an empty directory.
                    if (file.isDirectory()) {
                        file.delete();
                    }
                }
                if (!file.exists()) {
                    file.setReadable(true);
                    file.setWritable(true);
                    file.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mapIniFile == null) {
                mapIniFile = new ConfigFile(path);
            }
            // Rereads the file on every call, so each reader sees what is on disk at that moment.
            mapIniFile.reload();
        }
    }

    private synchronized void save() {
        try {
            if (mapIniFile != null) {
                mapIniFile.save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized static void modifyKeyMap(int gamer, String sectionTitle, String parameter, String value) {
        ConfigFile config = mapIniFile;
        // Writes and saves at once without calling load, so mapIniFile must already have been
        // created by an instance.
        config.put(sectionTitle, parameter, value);
        config.save();
    }

    public boolean isInBlackList(String name) {
        boolean ret = false;
        // Null or empty names are never blacklisted.
        if (isEmpty(name)) return ret;
        load();
        if (mapIniFile == null) return ret;
        ConfigFile.ConfigSection section = mapIniFile.get(BT_CONFIG_SECTIONS[0]);
        if (section != null) {
            Set<String> keys = section.keySet();
            for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                if (!isEmpty(key)) {
                    String val = section.get(key);
                    // A name matches when, ignoring case, it contains any non-empty value of the
                    // section. Example: value "pad" matches "Game Pad X" because "game pad x"
                    // contains "pad".
                    if (!isEmpty(val) && name.toLowerCase().contains(val.toLowerCase())) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    private void clearBlackList() {
        load();
        if (mapIniFile != null) {
            mapIniFile.remove(BT_CONFIG_SECTIONS[0]);
            save();
        }
    }

    public void writeBlackList(List<String> list) {
        // A null or empty list leaves the existing blacklist unchanged rather than clearing it.
        if (list == null || list.size() == 0) return;
        load();
        if (mapIniFile != null) {
            clearBlackList();
            for (int i = 0; i < list.size(); i++) {
                String key = list.get(i);
                // Each entry is stored as both parameter and value; isInBlackList only looks at
                // values.
                mapIniFile.put(BT_CONFIG_SECTIONS[0], key, key);
            }
            save();
        }
    }

    public void writeBlackList(Map<String, String> map) {
        if (map == null || map.size() == 0) return;
        load();
        if (mapIniFile != null) {
            clearBlackList();
            Set<Map.Entry<String, String>> entrySet = map.entrySet();
            for (Iterator<Map.Entry<String, String>> iterator = entrySet.iterator(); iterator.hasNext(); ) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String val = entry.getValue();
                // Entries with empty values are dropped; the file is saved after every kept entry,
                // and if none are kept the section stays cleared.
                if (!isEmpty(val)) {
                    mapIniFile.put(BT_CONFIG_SECTIONS[0], key, val);
                    save();
                }
            }
        }
    }

    /**
     * Adds an empty section for each listed title the config lacks.
     */
    private void prepareData() {
        ConfigFile configFile = mapIniFile;
        for (int j = 0; j < BT_CONFIG_SECTIONS.length; j++) {
            String sectionTitle = BT_CONFIG_SECTIONS[j];
            ConfigFile.ConfigSection section = configFile.get(sectionTitle);
            if (section == null) {
                ConfigFile.ConfigSection section1 = new ConfigFile.ConfigSection(sectionTitle);
                configFile.put(section1);
            }
        }
    }


    private boolean isEmpty(String str) {
        // Whitespace-only strings do not count as empty.
        return (str == null || str.equals(""));
    }
}
