/*
 * Client-to-server admin action on a boss, sent under solrovio:action as three strings: action, id
 * and arg.
 */
package dev.solrovio.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S: an admin action on a boss: "delete", "create" (arg "" or "pool"), "setspawn", "forcespawn", "forcekill". */
data class BossActionPayload(val action: String, val id: String, val arg: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<BossActionPayload> = ID

    companion object {
        val ID = class_8710.class_9154<BossActionPayload>(class_2960.method_60655("solrovio", "action"))

        /**
         * The encoder writes action, then id, then arg, and the decoder reads them in that same
         * order. For example, ("create", "b1", "pool") goes out as three length-prefixed strings,
         * so changing the order on only one side would mix up the fields.
         */
        val CODEC = class_9139.method_56438<class_2540, BossActionPayload>(
            { p, buf -> buf.method_10814(p.action); buf.method_10814(p.id); buf.method_10814(p.arg) },
            { buf -> BossActionPayload(buf.method_19772(), buf.method_19772(), buf.method_19772()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
