/*
 * Tells a client how one player's worn bag should look, keyed by that player's UUID as a string.
 */
package dev.bridenex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server -> player: the bag one player wears on the back (tier, shown, colour, model). */
data class BpBackVisualPayload(
    val playerUuid: String,
    val tierId: String,
    val visible: Boolean,
    val color: Int,
    val model: String,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<BpBackVisualPayload> = ID

    companion object {
        val ID: class_8710.class_9154<BpBackVisualPayload> = class_8710.class_9154(id("back_visual"))
        /**
         * The order is UUID, tier id, visible flag, colour, model name. The colour is a four-byte
         * int, so all 32 bits come through, and the tier id and model name are free strings, so
         * empty values decode unchanged.
         */
        val CODEC: class_9139<class_2540, BpBackVisualPayload> = class_9139.method_56438(
            { p, buf ->
                buf.method_10814(p.playerUuid); buf.method_10814(p.tierId); buf.method_52964(p.visible)
                buf.method_53002(p.color); buf.method_10814(p.model)
            },
            { buf ->
                BpBackVisualPayload(buf.method_19772(), buf.method_19772(), buf.readBoolean(), buf.readInt(), buf.method_19772())
            },
        )
        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}
