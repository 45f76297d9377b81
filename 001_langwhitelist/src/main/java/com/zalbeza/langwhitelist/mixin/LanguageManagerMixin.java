/*
 * Replaces the language map returned by LanguageManager.getLanguages with a copy holding only the
 * configured codes. Each call reads the config again and compares codes without regard to case.
 * The original result is kept when the config asks for all languages, names a code missing from
 * the map, or matches nothing. A static flag shared by both warning paths limits logging to a
 * single warning for the life of the process.
 */
package com.zalbeza.langwhitelist.mixin;

import com.zalbeza.langwhitelist.LangWhitelistConfig;
import com.zalbeza.langwhitelist.LangWhitelistMod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.client.resources.language.LanguageInfo;
import net.minecraft.client.resources.language.LanguageManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Filters the result of {@link LanguageManager#getLanguages()} before it is shown in the Language screen.
 */
@Mixin(LanguageManager.class)
public class LanguageManagerMixin {
    /**
     * Both fallback paths check and set this flag, so once either warning fires, neither logs
     * again, even after the config changes.
     */
    @Unique
    private static boolean langwhitelist$warnedInvalidConfig = false;

    @Inject(
        method = "getLanguages",
        at = @At("RETURN"),
        cancellable = true
    )
    private void langwhitelist$filterLanguages(final CallbackInfoReturnable<Map<String, LanguageInfo>> cir) {
        final Map<String, LanguageInfo> original = cir.getReturnValue();
        if (original == null || original.isEmpty()) {
            return;
        }

        final Set<String> allowed = LangWhitelistConfig.allowedSetOrNull();
        if (allowed == null) {
            return; // show all
        }

        // Safety: if any configured code is unknown, show all.
        final Set<String> available = new HashSet<>(original.size());
        for (final String code : original.keySet()) {
            if (code != null) {
                available.add(code.toLowerCase(Locale.ROOT));
            }
        }

        // Built lazily so the usual all-known case allocates nothing; for example, allowed {en_us,
        // xx_yy} gives unknown [xx_yy] and the full list is shown.
        List<String> unknown = null;
        for (final String code : allowed) {
            if (!available.contains(code)) {
                if (unknown == null) {
                    unknown = new ArrayList<>();
                }
                unknown.add(code);
            }
        }

        if (unknown != null && !unknown.isEmpty()) {
            if (!langwhitelist$warnedInvalidConfig) {
                langwhitelist$warnedInvalidConfig = true;
                LangWhitelistMod.LOGGER.warn(
                    "[Language Whitelist] Unknown language code(s) in config: {}. Showing full language list.",
                    unknown
                );
            }
            return;
        }

        // The TreeMap orders kept entries by key; keys keep their original case, and only the
        // lookup uses the lowercase form.
        final Map<String, LanguageInfo> filtered = new TreeMap<>();
        for (final Map.Entry<String, LanguageInfo> entry : original.entrySet()) {
            final String code = entry.getKey();
            if (code == null) {
                continue;
            }
            if (!allowed.contains(code.toLowerCase(Locale.ROOT))) {
                continue;
            }
            filtered.put(code, entry.getValue());
        }

        if (filtered.isEmpty()) {
            if (!langwhitelist$warnedInvalidConfig) {
                langwhitelist$warnedInvalidConfig = true;
                LangWhitelistMod.LOGGER.warn("[Language Whitelist] Config produced empty language list. Showing full language list.");
            }
            return;
        }

        // Reached only with at least one match; callers then get this filtered TreeMap in place of
        // the manager's own map.
        cir.setReturnValue(filtered);
    }
}
