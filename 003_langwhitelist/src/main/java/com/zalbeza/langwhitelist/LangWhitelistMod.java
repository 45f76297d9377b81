/*
 * Fabric mod entry point whose startup hook makes sure LangWhitelistConfig is loaded.
 */
package com.zalbeza.langwhitelist;

import net.fabricmc.api.ModInitializer;

public class LangWhitelistMod implements ModInitializer {

    @Override
    public void onInitialize() {
        // Load config when mod initializes
        LangWhitelistConfig.ensureLoaded();
    }
}
