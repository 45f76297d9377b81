package com.zalbeza.langwhitelist;

import net.fabricmc.api.ClientModInitializer;

/**
 * Client initializer.
 *
 * <p>Initializes config state on the client.</p>
 */
public final class LangWhitelistClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Fabric calls this once at client startup, loading config then.
        LangWhitelistConfig.ensureLoaded();
    }
}
