package dev.midarex.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * What the server told this client about the banner: the featured roster (roster key -> Pokémon
 * properties), each entry's roll rate (%) and display scale under the same key, and the player's
 * own pity count against the threshold.
 */
@Environment(EnvType.CLIENT)
object ClientBanner {
    @Volatile var featured: Map<String, String> = emptyMap()
    @Volatile var rates: Map<String, Double> = emptyMap()
    @Volatile var scales: Map<String, Float> = emptyMap()
    @Volatile var pityCount = 0
    @Volatile var pityThreshold = 0
}
