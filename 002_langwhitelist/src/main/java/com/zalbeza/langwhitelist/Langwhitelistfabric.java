/*
 * Common entry point that only logs a startup line; the filtering itself runs on the client.
 */
package com.zalbeza.langwhitelist;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Langwhitelistfabric implements ModInitializer {
    public static final String MOD_ID = "langwhitelistfabric";
    /**
     * Shared logger, also used by the mixin for its one-time size summary.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // Real logic is client-side only.
        LOGGER.info("Language Whitelist initialized");
    }
}
