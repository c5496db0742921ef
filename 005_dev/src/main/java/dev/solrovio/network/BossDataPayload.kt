package dev.solrovio.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * S2C: what the boss client is told, as a kind and a JSON body: "config" (the boss config),
 * "menu" (the config, then the boss menu opens), "species" (species names), "forms"
 * ({species: [[label, value]]}), "legal" ({species, form, moves, abilities}), "history"
 * ({bossName, entries}, opens the kill history) and "rewards" ({bossId, bossName, rewards}, opens
 * the reward preview).
 */
data class BossDataPayload(val kind: String, val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<BossDataPayload> = ID

    companion object {
        val ID = class_8710.class_9154<BossDataPayload>(class_2960.method_60655("solrovio", "data"))

        /**
         * kind uses the plain string call. json uses the 1048576 cap shared with
         * BossConfigSavePayload, so a config has the same limit in both directions.
         */
        val CODEC = class_9139.method_56438<class_2540, BossDataPayload>(
            { p, buf -> buf.method_10814(p.kind); buf.method_10788(p.json, 1048576) },
            { buf -> BossDataPayload(buf.method_19772(), buf.method_10800(1048576)) }
        )

        fun register() {
            // Server to client only.
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
