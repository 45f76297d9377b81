/*
 * Defines a client config entry holding a list of language codes and turns it into a lowercase
 * lookup set for filtering. The entry is declared on a shared builder, SPEC is built from it
 * afterwards, and allowedSetOrNull reads the current value on each call, returning null whenever
 * every language should be shown.
 */
package com.zalbeza.langwhitelist;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class LangWhitelistConfig {
    private LangWhitelistConfig() {
    }

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.ConfigValue<List<? extends String>> ALLOWED_LANGUAGES =
        BUILDER
            .comment(
                "List of language codes that should be visible in Language menu.",
                "Examples: en_us, ru_ru",
                "Special values: \"*\" or \"all\" = show all languages.",
                "Empty list = show all languages."
            )
            .defineListAllowEmpty(
                "allowed_languages",
                List.of("en_us", "ru_ru"),
                () -> "",
                o -> o instanceof String
            );

    /**
     * Static fields initialize in source order, so building here, after ALLOWED_LANGUAGES, puts
     * that entry in the spec; moving this line above it would build a spec without it.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Normalized allowed language codes, or {@code null} to mean "show all languages".
     */
    public static Set<String> allowedSetOrNull() {
        final List<? extends String> raw;
        try {
            raw = ALLOWED_LANGUAGES.get();
        } catch (final IllegalStateException ignored) {
            // Config not loaded yet; show all.
            return null;
        }
        if (raw == null || raw.isEmpty()) {
            return null;
        }

        final Set<String> out = new HashSet<>();
        for (final String s : raw) {
            if (s == null) {
                continue;
            }
            final String v = s.trim();
            if (v.isEmpty()) {
                continue;
            }

            // Root-locale lowercasing folds case the same way on every system locale, so " EN_US "
            // ends up as "en_us".
            final String lower = v.toLowerCase(Locale.ROOT);
            if (lower.equals("*") || lower.equals("all")) {
                // A single "*" or "all" anywhere in the list wins over every other entry, even
                // ones already added.
                return null;
            }
            out.add(lower);
        }

        return out.isEmpty() ? null : out;
    }
}
