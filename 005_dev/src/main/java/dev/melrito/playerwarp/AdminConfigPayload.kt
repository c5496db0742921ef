/*
 * Sends an op's edited warp settings from client to server as a fixed block of three doubles and
 * two ints. WarpConfigData's tiers have no field here, so only the scalar settings travel this
 * way.
 */
package dev.melrito.playerwarp

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: the warp settings an op saves. */
data class AdminConfigPayload(val createCost: Double, val useCost: Double, val taxPercent: Double, val defaultLimit: Int, val warpDelaySeconds: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<AdminConfigPayload> = ID

    companion object {
        val ID: class_8710.class_9154<AdminConfigPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonplayerwarp", "admin_config"))

        /**
         * Three 8-byte doubles and two 4-byte ints make a fixed 32-byte body. The writes must stay
         * in constructor order to match the decoder's readDouble and readInt calls.
         */
        val CODEC: class_9139<class_2540, AdminConfigPayload> = class_9139.method_56438(
            { p, buf ->
                buf.method_52940(p.createCost); buf.method_52940(p.useCost); buf.method_52940(p.taxPercent)
                buf.method_53002(p.defaultLimit); buf.method_53002(p.warpDelaySeconds)
            },
            { buf -> AdminConfigPayload(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readInt(), buf.readInt()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
