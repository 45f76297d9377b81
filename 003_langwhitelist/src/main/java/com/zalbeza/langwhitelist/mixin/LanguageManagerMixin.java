/*
 * Hooks each return of method_4665 in class_1076 and narrows the returned sorted set to entries
 * whose lower-cased code is in LangWhitelistConfig's allowed set. The original result is left
 * untouched when it is null or empty, when no whitelist is configured, or when nothing matches.
 * Otherwise a new filtered set replaces it.
 */
package com.zalbeza.langwhitelist.mixin;

import com.zalbeza.langwhitelist.LangWhitelistConfig;

import java.util.Comparator;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import net.minecraft.class_1076;
import net.minecraft.class_1077;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1076.class)
public class LanguageManagerMixin {

    /**
     * cancellable = true is required for cir.setReturnValue to replace the result.
     */
    @Inject(method = "method_4665", at = @At("RETURN"), cancellable = true)
    private void langwhitelist_filterLanguages(CallbackInfoReturnable<SortedSet<class_1077>> cir) {
        SortedSet<class_1077> original = cir.getReturnValue();
        if (original == null || original.isEmpty()) {
            return;
        }

        Set<String> allowed = LangWhitelistConfig.getAllowedOrNull();
        if (allowed == null || allowed.isEmpty()) {
            // No whitelist means no filtering
            return;
        }

        // Keep original ordering semantics by using a TreeSet with the same comparator if possible
        Comparator<? super class_1077> cmp = original.comparator();
        if (cmp == null) {
            // Without a comparator, entries are ordered by lower-cased code, so codes differing
            // only by case count as one entry.
            cmp = Comparator.comparing(li -> li.getCode().toLowerCase(Locale.ROOT));
        }

        TreeSet<class_1077> filtered = new TreeSet<>(cmp);
        for (class_1077 lang : original) {
            if (lang == null) continue;
            String code = lang.getCode();
            if (code == null) continue;
            // Only the code is lower-cased, so "EN_US" matches an allowed entry "en_us" but never
            // "EN_US".
            if (allowed.contains(code.toLowerCase(Locale.ROOT))) {
                filtered.add(lang);
            }
        }

        // If filtering removed everything, do nothing.
        if (filtered.isEmpty()) {
            return;
        }

        cir.setReturnValue(filtered);
    }
}
