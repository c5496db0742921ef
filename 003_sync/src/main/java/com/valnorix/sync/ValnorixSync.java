package com.valnorix.sync;

import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Syncs mods and resource packs with the server pack before the game starts. */
public class ValnorixSync implements PreLaunchEntrypoint {

    public static final Logger LOGGER = LoggerFactory.getLogger("ValnorixSync");

    @Override
    public void onPreLaunch() {
        // The whole sync runs synchronously, so this entrypoint returns only after it finishes.
        SyncEngine.run();
    }
}
