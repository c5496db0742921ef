/*
 * Carries a party action from client to server as three strings: the action, then its two
 * arguments. The codec writes and reads them in the same order, and the ID links this type to that
 * codec once register has run.
 */
package dev.melrito.openpac

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: a party action (create, invite, invite_accept, invite_decline, kick, rank, transfer, destroy, leave) with up to two arguments. */
data class PartyActionPayload(val action: String, val a1: String = "", val a2: String = "") : class_8710 {
    /**
     * Returns the shared ID, so the registry finds the codec for any instance.
     */
    override fun method_56479(): class_8710.class_9154<PartyActionPayload> = ID

    companion object {
        val ID: class_8710.class_9154<PartyActionPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonopenpac", "action"))

        /**
         * Both arguments are always written, so PartyActionPayload("leave") goes out as "leave",
         * "", "". An empty string stands for an absent argument.
         */
        val CODEC: class_9139<class_2540, PartyActionPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.action); buf.method_10814(p.a1); buf.method_10814(p.a2) },
            { buf -> PartyActionPayload(buf.method_19772(), buf.method_19772(), buf.method_19772()) }
        )

        /**
         * PartyPackets.registerCommon calls this behind its one-time guard.
         */
        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
