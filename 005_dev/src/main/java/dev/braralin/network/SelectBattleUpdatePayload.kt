/*
 * Tells one client both players' ready flags during team selection, from the receiver's point of
 * view.
 */
package dev.braralin.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → Client: ready flags of both players in the team-select phase. */
data class SelectBattleUpdatePayload(val myReady: Boolean, val opponentReady: Boolean) : class_8710 {
    override fun method_56479(): class_8710.class_9154<SelectBattleUpdatePayload> = ID
    companion object {
        val ID = class_8710.class_9154<SelectBattleUpdatePayload>(class_2960.method_60655("braralin", "select_battle_update"))
        /**
         * The order is myReady then opponentReady; the wire shape matches the match-found update,
         * but the distinct id lets the client tell the two phases apart.
         */
        val CODEC = class_9139.method_56438<class_2540, SelectBattleUpdatePayload>(
            { payload, buf -> buf.method_52964(payload.myReady); buf.method_52964(payload.opponentReady) },
            { buf -> SelectBattleUpdatePayload(buf.readBoolean(), buf.readBoolean()) }
        )
        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}
