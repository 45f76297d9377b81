package com.zalbeza.langwhitelist;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Client-only config loader/saver for Language Whitelist.
 *
 * New format (TOML):
 *   # comment
 *   allowed_languages = ["en_us", "ru_ru"]
 *
 * File path: config/langwhitelist-client.toml
 * Old path (json): config/langwhitelistfabric.json (kept for migration)
 *
 * Semantics:
 * - Missing/blank file -> a default file is written (migrated from the old JSON when possible).
 * - Empty list, missing key or failed to load -> no whitelist (enabled()==false) => no filtering.
 * - List with ["*"] or ["all"] -> effectively no filtering.
 * - Non-empty list of codes -> only those shown.
 */
public final class LangWhitelistConfig {
    /**
     * Used only to read the old JSON file during migration.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String NEW_FILE = "langwhitelist-client.toml";
    private static final String OLD_FILE = "langwhitelistfabric.json";

    /**
     * Written when the TOML file is missing or blank. Its array line must keep the shape that
     * parseToml's pattern accepts.
     */
    private static final String DEFAULT_TOML = """
            #List of language codes that should be visible in Language menu.
            #Examples: en_us, ru_ru
            #Special values: "*" or "all" = show all languages.
            #Empty list = show all languages.
            allowed_languages = ["en_us", "ru_ru"]
            """;

    /**
     * Holds trimmed, lower-cased codes. Empty means no filtering, including after a wildcard.
     */
    private static final Set<String> ALLOWED = new LinkedHashSet<>();
    private static boolean loaded = false;

    private LangWhitelistConfig() {}

    /** Ensure config is loaded (idempotent). */
    public static void ensureLoaded() {
        if (loaded) return;
        // Set before any I/O, so a failed load is not retried in the same session and ALLOWED
        // stays empty.
        loaded = true;

        Path configDir = FabricLoader.getInstance().getConfigDir();
        Path newPath = configDir.resolve(NEW_FILE);
        Path oldPath = configDir.resolve(OLD_FILE);

        try {
            // Make sure config dir exists
            Files.createDirectories(configDir);

            // If new TOML missing or blank -> migrate or create default
            if (!Files.exists(newPath) || isBlank(newPath)) {
                // A file that isBlank cannot read is not blank: it is kept, and fails to load below.
                String tomlToWrite = DEFAULT_TOML;

                // Try migrating from old JSON if it exists and has content
                if (!Files.exists(newPath) && Files.exists(oldPath) && !isBlank(oldPath)) {
                    try {
                        String rawJson = Files.readString(oldPath, StandardCharsets.UTF_8);
                        OldJsonConfig cfg = GSON.fromJson(rawJson, OldJsonConfig.class);
                        // An empty or absent JSON list keeps the default list instead of writing
                        // an empty one.
                        if (cfg != null && cfg.allowed_languages != null && !cfg.allowed_languages.isEmpty()) {
                            tomlToWrite = buildTomlFromList(cfg.allowed_languages);
                        }
                    } catch (Exception ignored) {
                        // fall back to default TOML if migration fails
                    }
                }

                Files.writeString(newPath, tomlToWrite, StandardCharsets.UTF_8);
            }

            // Load TOML
            String rawToml = Files.readString(newPath, StandardCharsets.UTF_8);
            parseToml(rawToml);
        } catch (IOException e) {
            // If we cannot read/write, stay in "no whitelist" mode (enabled()==false => no filtering)
            System.err.println("[langwhitelistfabric] Failed to load/create config: " + e.getMessage());
        }
    }

    /** Returns true when whitelist filtering should apply (non-empty list & not "*"/"all"). */
    public static boolean enabled() {
        // enabled only when we have explicit concrete languages (not empty) and no wildcard.
        return !ALLOWED.isEmpty(); // wildcard -> ALLOWED stays empty
    }

    /** Returns the normalized allowed codes while filtering is enabled, else null. */
    public static Set<String> getAllowedOrNull() {
        return enabled() ? Set.copyOf(ALLOWED) : null;
    }

    /** Returns true if given language code should be shown. */
    public static boolean isAllowed(String code) {
        if (!enabled()) return true; // no whitelist => allow all
        // While filtering is active, a null code is never shown.
        if (code == null) return false;
        // Entries were stored trimmed and lower-cased, so " EN_US" matches en_us.
        return ALLOWED.contains(code.trim().toLowerCase(Locale.ROOT));
    }

    /* ===================== Internals ===================== */

    private static boolean isBlank(Path path) {
        // A read error does not count as blank, so a file that cannot be read is never overwritten.
        try {
            if (!Files.exists(path)) return true;
            if (Files.size(path) == 0L) return true;
            String s = Files.readString(path, StandardCharsets.UTF_8).trim();
            return s.isEmpty();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Minimal TOML support for top-level key = value where:
     *  - key is "allowed_languages"
     *  - value is an array of double- or single-quoted strings
     * Supports: arbitrary spaces, arrays spanning one or more lines.
     */
    private static void parseToml(String toml) {
        ALLOWED.clear();
        if (toml == null) return;

        // The lazy group with DOTALL ends at the first ']' followed only by whitespace up to a
        // line end, so arrays may span lines. Only the first allowed_languages assignment is used.
        Pattern keyLine = Pattern.compile("(?ms)^\\s*allowed_languages\\s*=\\s*\\[(.*?)\\]\\s*$");
        Matcher m = keyLine.matcher(toml);
        if (!m.find()) {
            // No key found => treat as no whitelist.
            return;
        }
        String inside = m.group(1).trim();
        if (inside.isEmpty()) {
            // Empty list => no whitelist
            return;
        }

        // Extract quoted items: "...": handle spaces and optional trailing commas etc.
        Pattern item = Pattern.compile("\"([^\"]*)\"|'([^']*)'");
        // Each quoted item is one code, and anything outside quotes is ignored. Example: [
        // 'EN_us', "", "ru_ru" ] gives {en_us, ru_ru}.
        Matcher im = item.matcher(inside);
        boolean foundAny = false;
        while (im.find()) {
            String v = im.group(1) != null ? im.group(1) : im.group(2);
            if (v == null) continue;
            String norm = v.trim().toLowerCase(Locale.ROOT);
            if (norm.isEmpty()) continue;
            foundAny = true;
            // Wildcards -> no whitelist
            if ("*".equals(norm) || "all".equals(norm)) {
                // A wildcard wins even after concrete codes: ["en_us", "all"] disables filtering.
                ALLOWED.clear();
                return;
            }
            ALLOWED.add(norm);
        }

        // If no quoted strings found (e.g., malformed), treat as no whitelist for safety.
        if (!foundAny) {
            ALLOWED.clear();
        }
    }

    /**
     * Writes the same header as DEFAULT_TOML. Example: [" EN_US ", null, ""] gives
     * allowed_languages = ["en_us"]. A list of only blanks writes [], which loads as no whitelist.
     */
    private static String buildTomlFromList(List<String> langs) {
        StringBuilder sb = new StringBuilder();
        sb.append("#List of language codes that should be visible in Language menu.\n");
        sb.append("#Examples: en_us, ru_ru\n");
        sb.append("#Special values: \"*\" or \"all\" = show all languages.\n");
        sb.append("#Empty list = show all languages.\n");
        sb.append("allowed_languages = [");

        boolean first = true;
        for (String s : langs) {
            if (s == null) continue;
            String norm = s.trim().toLowerCase(Locale.ROOT);
            if (norm.isEmpty()) continue;
            if (!first) sb.append(", ");
            first = false;
            // Keep all items on the same line, stripping embedded double quotes.
            sb.append("\"").append(norm.replace("\"", "")).append("\"");
        }
        sb.append("]\n");
        return sb.toString();
    }

    /** Old JSON shape for migration only. */
    private static final class OldJsonConfig {
        List<String> allowed_languages;
    }
}
