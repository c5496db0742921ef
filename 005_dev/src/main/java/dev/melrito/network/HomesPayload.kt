/*
 * Sends the player's home names from server to client as a count followed by that many strings.
 */
package dev.melrito.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → client: the player's home names. */
data class HomesPayload(val homes: List<String>) : class_8710 {
    override fun method_56479(): class_8710.class_9154<HomesPayload> = ID

    companion object {
        val ID: class_8710.class_9154<HomesPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonmenu", "homes"))

        /**
         * For ["base","farm"] the encoder writes 2, "base", "farm", and List(2) calls the reader
         * in index order, which rebuilds the same order. An empty list writes only 0.
         */
        val CODEC: class_9139<class_2540, HomesPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10804(p.homes.size); p.homes.forEach { buf.method_10814(it) } },
            { buf -> HomesPayload(List(buf.method_10816()) { buf.method_19772() }) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
