/*
 * Reads a JSON settings file from the given directory when constructed and keeps the parsed data
 * in memory, where getConfig hands it out. A missing file gets defaults written to it. An empty
 * file yields defaults without writing. Content that fails to load is moved aside with a .broken
 * suffix before defaults are saved. reload reruns the same load steps, and saveConfig writes the
 * current in-memory data as pretty-printed JSON.
 */
package com.example.betterenchantingtable.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

public class SimpleConfig {
    private static final Logger LOG = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path configPath;
    private ConfigData configData;

    public SimpleConfig(Path configDir) {
        // The path must be set before loadConfig runs, since loading reads this path and may write
        // to it.
        this.configPath = configDir.resolve("betterenchantingtable.mixin.config.json");
        loadConfig();
    }

    public static class ConfigData {
        // 按最高等级划分的加成值
        public Map<String, Double> boostByMaxLevel = new HashMap<>();
        // 排他性附魔
        public Set<String> exclusive = new HashSet<>();
        // 排除的附魔
        public Set<String> excluded = new HashSet<>();

        public ConfigData() {
            // 默认值
            boostByMaxLevel.put("5", 3.5);
            // Keys are the maximum level as a string, since JSON object keys are strings; lower
            // levels map to larger values, from 3.5 at "5" up to 5.25 at "1".
            boostByMaxLevel.put("4", 3.75);
            boostByMaxLevel.put("3", 4.0);
            boostByMaxLevel.put("2", 4.25);
            boostByMaxLevel.put("1", 5.25);

            exclusive.add("minecraft:mending");
            exclusive.add("minecraft:frost_walker");
            exclusive.add("minecraft:binding_curse");
            exclusive.add("minecraft:vanishing_curse");

            excluded.add("minecraft:soul_speed");
            excluded.add("minecraft:swift_sneak");
            excluded.add("minecraft:wind_burst");
        }
    }

    private void loadConfig() {
        if (!Files.exists(configPath)) {
            // 创建默认配置
            configData = new ConfigData();
            saveConfig();
            LOG.info("Created default config file at: {}", configPath);
            return;
        }

        try {
            String content = Files.readString(configPath);
            configData = GSON.fromJson(content, ConfigData.class);
            // 空文件时 Gson 返回 null，使用默认配置
            if (configData == null) {
                configData = new ConfigData();
            }
            LOG.info("Loaded config from: {}", configPath);
        } catch (Exception e) {
            LOG.error("Failed to load config, using defaults", e);
            configData = new ConfigData();
            // 先把损坏的文件保留为 .broken，再写入默认配置
            try {
                // REPLACE_EXISTING overwrites any earlier .broken copy. Defaults are saved only
                // when the move succeeds, so a failed move leaves the original file's bytes on
                // disk.
                Files.move(configPath, configPath.resolveSibling(configPath.getFileName() + ".broken"), StandardCopyOption.REPLACE_EXISTING);
                saveConfig();
            } catch (IOException moveError) {
                LOG.error("Failed to keep the broken config, leaving the file unchanged", moveError);
            }
        }
    }

    public void saveConfig() {
        try {
            // This creates the directory on first run. Write errors are only logged, so callers
            // cannot tell whether the save happened.
            Files.createDirectories(configPath.getParent());
            String json = GSON.toJson(configData);
            Files.writeString(configPath, json);
            LOG.info("Config saved successfully to: {}", configPath);
        } catch (IOException e) {
            LOG.error("Failed to save config", e);
        }
    }

    public ConfigData getConfig() {
        // This returns the live instance, so changes to it persist on the next saveConfig.
        return configData;
    }

    // 用于刷新配置
    public void reload() {
        // This assigns a new object, so references taken earlier from getConfig keep the old
        // values.
        loadConfig();
    }
}
