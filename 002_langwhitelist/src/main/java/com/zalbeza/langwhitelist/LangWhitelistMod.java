/*
 * Client entry point that makes sure the whitelist config is loaded when the client initializes.
 */
package com.zalbeza.langwhitelist;

import net.fabricmc.api.ClientModInitializer;

public final class LangWhitelistMod implements ClientModInitializer {
    public static final String MODID = "langwhitelist";

    @Override
    public void onInitializeClient() {
        // Load config on client init
        LangWhitelistConfig.ensureLoaded();
    }
}
