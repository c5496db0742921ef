package dev.prilerio.net

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Client-to-server: spawn legends now. [ignoreConditions] skips the time/weather/biome checks,
 * [count] is how many, [pokemon] a spec to spawn or null for a pick from the table.
 */
data class LegendForceSpawnPayload(val ignoreConditions: Boolean, val count: Int, val pokemon: String?) : class_8710 {
    override fun method_56479(): class_8710.class_9154<LegendForceSpawnPayload> = ID

    companion object {
        val ID = class_8710.class_9154<LegendForceSpawnPayload>(class_2960.method_60655("prilerio", "force_spawn"))
        val CODEC: class_9139<class_2540, LegendForceSpawnPayload> = class_9139.method_56438(
            { payload, buf ->
                buf.method_52964(payload.ignoreConditions)
                // count is not range-checked on either side, so zero or negative decodes as sent.
                buf.method_10804(payload.count)
                // A presence flag comes before the optional spec, so null and an empty string stay
                // distinct. The decoder reads the string only when the flag is true.
                buf.method_52964(payload.pokemon != null)
                payload.pokemon?.let { buf.method_10814(it) }
            },
            { buf ->
                LegendForceSpawnPayload(buf.readBoolean(), buf.method_10816(), if (buf.readBoolean()) buf.method_19772() else null)
            }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
