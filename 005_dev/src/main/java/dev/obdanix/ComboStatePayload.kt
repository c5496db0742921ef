/*
 * Sends one player's combo snapshot from server to client, bundling the combo count, four
 * percentage values, the timer, the party and range flags and the HUD settings the client should
 * render with. The codec writes all sixteen fields in declaration order, and the decoder reads
 * them back positionally into the constructor. Both lambdas and the constructor's parameter order
 * therefore have to change together. register adds the type to Fabric's server-to-client play
 * payloads.
 */
package dev.obdanix

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Server → client: combo state snapshot for one player, together with the HUD settings.
 */
data class ComboStatePayload(
    val active: Boolean,
    val root: String,
    val displayName: String,
    val combo: Int,
    val shinyPct: Double,
    val catchPct: Double,
    val spawnPct: Double,
    val haPct: Double,
    val secondsLeft: Int,
    val totalSeconds: Int,
    val isParty: Boolean,
    val inRange: Boolean,
    // HUD settings
    val hudEnabled: Boolean,
    val hudAnchor: String,
    val hudHideInBattle: Boolean,
    val hudOpacityPct: Int,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ComboStatePayload> = ID

    companion object {
        val ID: class_8710.class_9154<ComboStatePayload> = class_8710.class_9154(class_2960.method_60655("obdanix", "state"))
        val CODEC: class_9139<class_2540, ComboStatePayload> =
            class_9139.method_56438(
                { v, buf ->
                    buf.method_52964(v.active)
                    // root and displayName are two consecutive strings, so swapping them here
                    // would still decode without error but with the two values exchanged.
                    buf.method_10814(v.root)
                    buf.method_10814(v.displayName)
                    buf.method_53002(v.combo)
                    buf.method_52940(v.shinyPct)
                    buf.method_52940(v.catchPct)
                    buf.method_52940(v.spawnPct)
                    buf.method_52940(v.haPct)
                    buf.method_53002(v.secondsLeft)
                    buf.method_53002(v.totalSeconds)
                    // isParty, inRange and hudEnabled are three booleans in a row, so reordering
                    // them would also decode silently into the wrong flags.
                    buf.method_52964(v.isParty)
                    buf.method_52964(v.inRange)
                    buf.method_52964(v.hudEnabled)
                    buf.method_10814(v.hudAnchor)
                    buf.method_52964(v.hudHideInBattle)
                    // hudOpacityPct is the last value on the wire, and the decoder passes it as
                    // the sixteenth constructor argument.
                    buf.method_53002(v.hudOpacityPct)
                },
                { buf ->
                    ComboStatePayload(
                        buf.readBoolean(), buf.method_19772(), buf.method_19772(),
                        buf.readInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                        buf.readInt(), buf.readInt(), buf.readBoolean(), buf.readBoolean(),
                        buf.readBoolean(), buf.method_19772(), buf.readBoolean(), buf.readInt(),
                    )
                },
            )

        fun register(): class_8710.class_9155<in class_9129, ComboStatePayload> =
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
    }
}
