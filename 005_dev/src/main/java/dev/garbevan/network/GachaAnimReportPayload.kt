/*
 * Sends a gacha's animation length from client to server as a string id followed by a Long,
 * through the CODEC registered under ID.
 */
package dev.garbevan.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Reports a gacha's animation length in ms (Gacha.animDurationMs) (C2S). */
data class GachaAnimReportPayload(
    val gachaId: String,
    val durationMs: Long
) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<GachaAnimReportPayload> = class_8710.class_9154(id("anim_report"))
        val CODEC: class_9139<class_2540, GachaAnimReportPayload> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.gachaId)
                // durationMs goes out through method_52974 and comes back through readLong, so the
                // two must change together. The codec applies no range check, so zero or negative
                // values arrive as sent.
                buf.method_52974(value.durationMs)
            },
            { buf -> GachaAnimReportPayload(buf.method_19772(), buf.readLong()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }

    override fun method_56479(): class_8710.class_9154<GachaAnimReportPayload> = ID
}
