package com.zalbeza.langwhitelist;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class LangwhitelistfabricClient implements ClientModInitializer {
    /**
     * Loads once at client start. Later ensureLoaded calls from the mixin return immediately.
     */
    @Override
    public void onInitializeClient() {
        // Make sure config is loaded (and possibly migrated from old JSON)
        LangWhitelistConfig.ensureLoaded();
    }
}
