/*
 * Carries a server-to-client request to show or hide a prompt about one player's combo, with a
 * seconds value and a penalty percentage that defaults to 0.0. The codec turns it into bytes and
 * back, and register adds it to Fabric's server-to-client play payloads.
 */
package dev.obdanix

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/** Server → client: prompt tied to [ownerName]'s combo, shown or hidden per [show]. */
data class ComboPromptPayload(
    val ownerName: String,
    val seconds: Int,
    val show: Boolean,
    val penaltyPct: Double = 0.0,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ComboPromptPayload> = ID

    companion object {
        val ID: class_8710.class_9154<ComboPromptPayload> = class_8710.class_9154(class_2960.method_60655("obdanix", "prompt"))
        val CODEC: class_9139<class_2540, ComboPromptPayload> =
            class_9139.method_56438(
                { v, buf ->
                    buf.method_10814(v.ownerName)
                    // Writes must stay in the decoder's read order (string, int, boolean, double),
                    // and any mismatch shifts every later field.
                    buf.method_53002(v.seconds)
                    buf.method_52964(v.show)
                    buf.method_52940(v.penaltyPct)
                },
                { buf -> ComboPromptPayload(buf.method_19772(), buf.readInt(), buf.readBoolean(), buf.readDouble()) },
            )

        fun register(): class_8710.class_9155<in class_9129, ComboPromptPayload> =
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
    }
}
