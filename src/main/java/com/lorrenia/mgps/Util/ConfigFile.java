/*
 * Holds an INI file in memory as ordered sections of ordered key-value pairs. The constructor
 * loads it with reload, get and put change only memory, save writes it back, and reload throws
 * unsaved changes away.
 */
package com.lorrenia.mgps.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * INI 配置文件: "[节名]" 行开始一节, 其后每行 "键=值"
 */
public class ConfigFile {
    private final String path;
    /**
     * Keyed by title, in file order. A title repeated in the file replaces the earlier section,
     * with its entries, while reading.
     */
    private final Map<String, ConfigSection> sections = new LinkedHashMap<>();

    public ConfigFile(String path) {
        this.path = path;
        reload();
    }

    public ConfigSection get(String section) {
        // Null for an unknown title.
        return sections.get(section);
    }

    public void put(String section, String key, String value) {
        ConfigSection configSection = sections.get(section);
        if (configSection == null) {
            configSection = new ConfigSection(section);
            put(configSection);
        }
        // A key already present keeps its position and gets the new value.
        configSection.entries.put(key, value);
    }

    public void put(ConfigSection section) {
        sections.put(section.title, section);
    }

    public void remove(String section) {
        sections.remove(section);
    }

    /**
     * 重新读取文件, 丢弃未保存的修改
     *
     * @return 文件是否读取成功
     */
    public synchronized boolean reload() {
        // Cleared first, so a missing file leaves no sections, and a read error keeps only what
        // was parsed before it.
        sections.clear();
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            ConfigSection section = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Lines are trimmed first, so "  [ a ]  " opens section "a". Lines before any
                // header, lines without '=' and lines starting with '=' are skipped. "k = v=w"
                // gives key "k" and value "v=w".
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = new ConfigSection(line.substring(1, line.length() - 1).trim());
                    put(section);
                } else if (section != null && line.indexOf('=') > 0) {
                    int index = line.indexOf('=');
                    section.entries.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 先写入临时文件再替换原文件, 写入失败时原文件不变
     *
     * @return 文件是否保存成功
     */
    public synchronized boolean save() {
        // On a write error the temp file is deleted and false returned. Otherwise the result is
        // that of renameTo.
        File temp = new File(path + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
            for (ConfigSection section : sections.values()) {
                writer.write("[" + section.title + "]\n");
                for (Map.Entry<String, String> entry : section.entries.entrySet()) {
                    writer.write(entry.getKey() + "=" + entry.getValue() + "\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            temp.delete();
            return false;
        }
        return temp.renameTo(new File(path));
    }

    public static class ConfigSection {
        private final String title;
        private final Map<String, String> entries = new LinkedHashMap<>();

        public ConfigSection(String title) {
            this.title = title;
        }

        public Set<String> keySet() {
            return entries.keySet();
        }

        public String get(String key) {
            return entries.get(key);
        }
    }
}
