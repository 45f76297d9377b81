/*
 * Intercepts the map returned by getLanguages on class_1076 and swaps in a filtered copy holding
 * only whitelisted codes. The config is loaded on the first call. Nothing changes when the
 * whitelist is off, when the map is null or empty, or when the filter would remove every entry.
 * Null values are dropped, and the original's sort order is kept.
 */
package com.zalbeza.langwhitelist.mixin.client;

import com.zalbeza.langwhitelist.LangWhitelistConfig;
import com.zalbeza.langwhitelist.Langwhitelistfabric;

import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1076;
import net.minecraft.class_1077;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1076.class)
public class LanguageManagerMixin {
    /**
     * Static, so the size summary is logged once per run across every instance.
     */
    private static boolean loggedOnce = false;

    @Inject(method = "getLanguages", at = @At("RETURN"), cancellable = true)
    private void langwhitelistfabric$filterLanguages(CallbackInfoReturnable<Map<String, class_1077>> cir) {
        // Ensure config is loaded on client (idempotent)
        LangWhitelistConfig.ensureLoaded();

        // If no active whitelist -> no filtering at all
        if (!LangWhitelistConfig.enabled()) {
            return;
        }

        Map<String, class_1077> original = cir.getReturnValue();
        if (original == null || original.isEmpty()) {
            return;
        }

        // Preserve Comparator if SortedMap (safety), otherwise simple TreeMap
        Comparator<? super String> comparator = null;
        if (original instanceof SortedMap<String, class_1077> sm) {
            comparator = sm.comparator();
        }

        // A null comparator gives natural String order, so keys ru_ru and en_us come out as en_us,
        // ru_ru.
        TreeMap<String, class_1077> filtered = new TreeMap<>(comparator);

        for (Map.Entry<String, class_1077> entry : original.entrySet()) {
            String code = entry.getKey();
            class_1077 info = entry.getValue();
            if (info == null) continue;
            // Keys are matched after trim and lowercase, so " EN_US" passes for en_us but keeps
            // its original spelling as the map key.
            if (LangWhitelistConfig.isAllowed(code)) {
                filtered.put(code, info);
            }
        }

        if (!loggedOnce) {
            Langwhitelistfabric.LOGGER.info("Filtered languages: {} -> {}", original.size(), filtered.size());
            loggedOnce = true;
        }

        // Safety: if everything was filtered out for any reason, keep original list.
        if (!filtered.isEmpty()) {
            // A whitelist naming no code present in the map leaves every language visible.
            cir.setReturnValue(filtered);
        }
    }
}
