/*
 * Sends one player's result of a finished ranked battle from server to client, through a codec
 * that writes the six fields in constructor order and reads them back in that same order.
 */
package dev.braralin.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → Client: result of a ranked battle and this player's new tier and points. */
data class BattleResultPayload(val winnerName: String, val loserName: String, val isDraw: Boolean, val myPointChange: Int, val myNewTier: Int, val myNewPoints: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<BattleResultPayload> = ID
    companion object {
        val ID = class_8710.class_9154<BattleResultPayload>(class_2960.method_60655("braralin", "battle_result"))
        /**
         * Kotlin evaluates constructor arguments left to right, so the decoder's reads run in
         * write order; reordering either side shifts every later field.
         */
        val CODEC = class_9139.method_56438<class_2540, BattleResultPayload>(
            { payload, buf ->
                buf.method_10814(payload.winnerName)
                buf.method_10814(payload.loserName)
                buf.method_52964(payload.isDraw)
                // Each int is a fixed four-byte signed value, so a negative change such as -25
                // comes through unchanged.
                buf.method_53002(payload.myPointChange)
                buf.method_53002(payload.myNewTier)
                buf.method_53002(payload.myNewPoints)
            },
            { buf -> BattleResultPayload(buf.method_19772(), buf.method_19772(), buf.readBoolean(), buf.readInt(), buf.readInt(), buf.readInt()) }
        )
        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}
