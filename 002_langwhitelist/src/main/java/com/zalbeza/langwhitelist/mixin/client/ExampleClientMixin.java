/*
 * Rebuilds the map returned by the injected method, keeping only entries with a non-null value
 * whose key the config allows, and returns the filtered copy in its place. The config is loaded
 * before enabled() and isAllowed() are read. A static flag limits the size log to the first call
 * that filters.
 */
package com.zalbeza.langwhitelist.mixin.client;

import com.zalbeza.langwhitelist.LangWhitelistConfig;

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
public class ExampleClientMixin {
    /**
     * Static, so it is shared by every instance and stays set once the first count is printed.
     */
    private static boolean loggedOnce = false;

    @Inject(method = "method_4665", at = @At("RETURN"), cancellable = true)
    private void langwhitelistfabric$filterLanguages(CallbackInfoReturnable<Map<String, class_1077>> cir) {
        // Ensure config is loaded on the client
        LangWhitelistConfig.ensureLoaded();
        if (!LangWhitelistConfig.enabled()) return; // disabled: do not modify result
        Map<String, class_1077> original = cir.getReturnValue();
        if (original == null || original.isEmpty()) return;

        // Keep the original ordering if the returned map is sorted
        Comparator<? super String> comparator = null;
        // A sorted source lends its comparator; otherwise the null comparator gives natural key
        // order, so a HashMap input comes back sorted by key.
        if (original instanceof SortedMap<String, class_1077> sm) {
            comparator = sm.comparator();
        }
        TreeMap<String, class_1077> filtered = new TreeMap<>(comparator);
        for (Map.Entry<String, class_1077> e : original.entrySet()) {
            String code = e.getKey();
            class_1077 info = e.getValue();
            // Entries with a null value are dropped even when their key is allowed.
            if (info == null) continue;
            if (!LangWhitelistConfig.isAllowed(code)) continue;
            filtered.put(code, info);
        }

        if (!loggedOnce) {
            System.out.println("[langwhitelistfabric] Filtered languages: " + original.size() + " -> " + filtered.size());
            loggedOnce = true;
        }

        // Never replace the result with an empty language list
        if (!filtered.isEmpty()) {
            // If no entry passes, the original map is returned unchanged.
            cir.setReturnValue(filtered);
        }
    }
}
