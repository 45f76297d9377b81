package net.neoforged.fml;

import java.nio.file.Path;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Stand-in for NeoForge's mod container: a registered config is loaded at once from the game
 * dir's config folder. The game dir is the working directory, or the system property game.dir.
 */
public class ModContainer {
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        spec.load(Path.of(System.getProperty("game.dir", "")).resolve("config").resolve(fileName));
    }
}
