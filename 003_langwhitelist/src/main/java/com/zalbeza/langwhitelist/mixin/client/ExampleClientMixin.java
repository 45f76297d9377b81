/*
 * Filters the sorted set returned by the injected method on the client, keeping only entries whose
 * code the whitelist config allows, and replaces the return value when filtering is enabled.
 */
package com.zalbeza.langwhitelist.mixin.client;

import com.zalbeza.langwhitelist.LangWhitelistConfig;

import java.util.SortedSet;
import java.util.TreeSet;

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
	 * Static, so the count message prints once per run rather than on every call.
	 */
	private static boolean loggedOnce = false;
	@Inject(method = "method_4665", at = @At("RETURN"), cancellable = true)
	private void langwhitelistfabric$filterLanguages(CallbackInfoReturnable<SortedSet<class_1077>> cir) {
		LangWhitelistConfig.ensureLoaded();
		if (!LangWhitelistConfig.enabled()) return;

		SortedSet<class_1077> original = cir.getReturnValue();
		// A null or empty result is left as returned.
		if (original == null || original.isEmpty()) return;

		// Reusing the original comparator keeps the same order; a null comparator means natural
		// order in both sets.
		SortedSet<class_1077> filtered = new TreeSet<>(original.comparator());
		for (class_1077 info : original) {
			if (info == null) continue;
			String code = info.getCode();
			if (LangWhitelistConfig.isAllowed(code)) {
				filtered.add(info);
			}
		}

		// With four entries and two allowed, this prints "4 -> 2".
		if (!loggedOnce) {
			System.out.println("[langwhitelistfabric] Filtered languages: " + original.size() + " -> " + filtered.size());
			loggedOnce = true;
		}
		// Keep the original set when no language passes the whitelist
		if (!filtered.isEmpty()) {
			cir.setReturnValue(filtered);
		}
	}
}
