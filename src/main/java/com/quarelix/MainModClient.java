/*
 * Client entry point that registers nothing; all monitoring runs on the server side.
 */
package com.quarelix;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class MainModClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // No client-side code needed.
    }
}
