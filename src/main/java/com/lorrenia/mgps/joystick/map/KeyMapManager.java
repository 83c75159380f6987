/*
 * Keeps the loaded mapping file and the current emulator in static fields, so until load runs,
 * getMap returns an empty map, getKeyMapEvent returns null and virtualKeyboard returns true. load
 * opens the file under external storage and writes default entries when the emulator's section is
 * absent or empty. getKeyMapEvent then scans that section for an entry whose value equals the
 * pressed key code. This state is process-wide, and each later load replaces it.
 */
package com.lorrenia.mgps.joystick.map;

import android.os.Environment;
import android.view.KeyEvent;

import com.lorrenia.mgps.Util.ConfigFile;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 按键映射文件 MG/config/keymap_config.ini (与黑名单同目录)。<br>
 * 每个模拟器一节, 节名为 {@link KeyMap.EmuMap#section}, 每行 "模拟器按键值=手柄键码";
 * 节 VIRTUAL_KEYBOARD 中 "player0=false" 表示玩家 0 不显示虚拟键盘
 */
public class KeyMapManager {
    private static final String MAP_FILE_NAME = "keymap_config.ini";
    private static final String VIRTUAL_KEYBOARD_SECTION = "VIRTUAL_KEYBOARD";

    /**
     * Null until the first load; every reader checks for null before using it.
     */
    private static ConfigFile mapIniFile = null;
    private static KeyMap.EmuMap emuType = null;

    private static File getMapFile() {
        return new File(Environment.getExternalStorageDirectory().getPath() + "/MG/config/" + MAP_FILE_NAME);
    }

    /**
     * 读取按键映射文件, 文件中没有该模拟器的映射时写入 {@link HandShankUtil} 的默认映射
     */
    public static synchronized void load(KeyMap.EmuMap emu) {
        emuType = emu;
        File file = getMapFile();
        // Creates MG/config if it is missing before ConfigFile opens the path.
        file.getParentFile().mkdirs();
        mapIniFile = new ConfigFile(file.getAbsolutePath());
        ConfigFile.ConfigSection section = mapIniFile.get(emu.section);
        // A section that already has keys is left as it is, so user edits survive later loads.
        if (section == null || section.keySet().isEmpty()) {
            writeDefaults(emu);
        }
    }

    private static void writeDefaults(KeyMap.EmuMap emu) {
        new HandShankUtil(); // fcMap, gbcMap, dcMap 在构造时填充
        Map<Integer, String> keys;
        Map<String, String> convert;
        // Each constant selects its own pair of HandShankUtil tables; N64 is handled by the
        // default branch.
        switch (emu) {
            case FC: keys = HandShankUtil.fcMap; convert = HandShankUtil.fcConvertMap; break;
            case GBA: keys = HandShankUtil.gbaMap; convert = HandShankUtil.gbaConvertMap; break;
            case FBA: keys = HandShankUtil.fbaMap; convert = HandShankUtil.fbaConvertMap; break;
            case SFC: keys = HandShankUtil.sfcMap; convert = HandShankUtil.sfcConvertMap; break;
            case PSP: keys = HandShankUtil.pspMap; convert = HandShankUtil.pspConvertMap; break;
            case MD: keys = HandShankUtil.mdMap; convert = HandShankUtil.mdConvertMap; break;
            case PS: keys = HandShankUtil.psMap; convert = HandShankUtil.psConvertMap; break;
            case WSC: keys = HandShankUtil.wscMap; convert = HandShankUtil.wscConvertMap; break;
            case GBC: keys = HandShankUtil.gbcMap; convert = HandShankUtil.gbcConvertMap; break;
            case DC: keys = HandShankUtil.dcMap; convert = HandShankUtil.dcConvertMap; break;
            default: keys = HandShankUtil.n64Map; convert = HandShankUtil.n64ConvertMap; break;
        }
        for (Map.Entry<Integer, String> entry : keys.entrySet()) {
            // keys maps a key code to a name, and convert turns that name into the emulator key
            // value; an entry 96 -> n whose n converts to "256" is written as 256=96.
            mapIniFile.put(emu.section, convert.get(entry.getValue()), String.valueOf(entry.getKey()));
        }
        // Saved once, after all the default entries are put.
        mapIniFile.save();
    }

    /**
     * @return 该节的映射: 模拟器按键值 -> 手柄键码
     */
    public static synchronized Map<String, String> getMap(String sectionTitle) {
        // A fresh copy, so changing it does not touch the loaded file; it is empty when nothing is
        // loaded or the section is missing.
        Map<String, String> data = new HashMap<>();
        ConfigFile.ConfigSection section = mapIniFile == null ? null : mapIniFile.get(sectionTitle);
        if (section != null) {
            for (String key : section.keySet()) {
                data.put(key, section.get(key));
            }
        }
        return data;
    }

    /**
     * @return 已加载模拟器中映射到该键码的按键, 没有映射时为 null
     */
    public static KeyMapEvent getKeyMapEvent(int player, KeyEvent event) {
        // Before any load, no emulator is known, so every key is unmapped.
        if (emuType == null) {
            return null;
        }
        // Matching compares strings, so the file value "96" matches key code 96 but "096" would
        // not.
        String keyCode = String.valueOf(event.getKeyCode());
        // The first match wins in HashMap iteration order, which is unspecified if two emulator
        // keys share one key code.
        for (Map.Entry<String, String> entry : getMap(emuType.section).entrySet()) {
            if (keyCode.equals(entry.getValue())) {
                return new KeyMapEvent(entry.getKey());
            }
        }
        return null;
    }

    /**
     * @return 该玩家是否显示虚拟键盘, 未设置时显示
     */
    public static synchronized boolean virtualKeyboard(int player) {
        ConfigFile.ConfigSection section = mapIniFile == null ? null : mapIniFile.get(VIRTUAL_KEYBOARD_SECTION);
        // The key name is "player" plus the number, so player 0 reads "player0".
        String value = section == null ? null : section.get("player" + player);
        // A missing value means shown; otherwise parseBoolean treats "true" in any letter case as
        // shown and every other text, such as "no", as hidden.
        return value == null || Boolean.parseBoolean(value);
    }
}
