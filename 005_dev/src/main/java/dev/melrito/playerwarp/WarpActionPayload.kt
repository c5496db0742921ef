/*
 * Carries a warp action from client to server as three strings: the action, its argument and an
 * optional value. The encoder and decoder handle them in the same order.
 */
package dev.melrito.playerwarp

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: a warp action (use, create, settype, delete, tier_add, tier_remove) with its argument and an optional value. */
data class WarpActionPayload(val action: String, val arg: String, val value: String = "") : class_8710 {
    override fun method_56479(): class_8710.class_9154<WarpActionPayload> = ID

    companion object {
        val ID: class_8710.class_9154<WarpActionPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonplayerwarp", "action"))

        /**
         * The value is always written, so a call without one sends an empty string, and the server
         * receives "" rather than null.
         */
        val CODEC: class_9139<class_2540, WarpActionPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.action); buf.method_10814(p.arg); buf.method_10814(p.value) },
            { buf -> WarpActionPayload(buf.method_19772(), buf.method_19772(), buf.method_19772()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
