/*
 * Client-only entry point whose constructor registers the whitelist spec as a CLIENT config saved
 * as langwhitelist-client.toml.
 */
package com.zalbeza.langwhitelist;

import com.mojang.logging.LogUtils;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;

/**
 * Entry point that registers the client-only config.
 */
@Mod(value = LangWhitelistMod.MODID, dist = Dist.CLIENT)
public final class LangWhitelistMod {
    public static final String MODID = "langwhitelist";

    /**
     * The mixin uses this shared logger for its fallback warnings.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    public LangWhitelistMod(ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, LangWhitelistConfig.SPEC, MODID + "-client.toml");
    }
}
