/*
 * Sends the block an admin picked from client to server, as a dimension string and three Int block
 * coordinates.
 */
package dev.garbevan.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Admin: the block picked in designate mode (C2S). */
data class GachaDesignatePayload(
    val dim: String,
    val x: Int,
    val y: Int,
    val z: Int
) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<GachaDesignatePayload> = class_8710.class_9154(id("designate"))
        /**
         * dim goes first, then x, y and z, each written through method_10804 and read back through
         * method_10816 in that order. No bounds check is made, so any Int passes, including
         * negative coordinates.
         */
        val CODEC: class_9139<class_2540, GachaDesignatePayload> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.dim)
                buf.method_10804(value.x)
                buf.method_10804(value.y)
                buf.method_10804(value.z)
            },
            { buf -> GachaDesignatePayload(buf.method_19772(), buf.method_10816(), buf.method_10816(), buf.method_10816()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }

    override fun method_56479(): class_8710.class_9154<GachaDesignatePayload> = ID
}
