/*
 * Carries the season's player list from server to client as a single JSON string, with no parsing
 * in the codec. The text is written and read with one length limit of 1048576.
 */
package dev.dralavex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server-to-client (admin): the players of the season as a JSON array of {name, level, premium}. */
data class AdminPlayersPayload(val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<AdminPlayersPayload> = ID

    companion object {
        val ID: class_8710.class_9154<AdminPlayersPayload> = class_8710.class_9154(id("admin_players"))

        val CODEC: class_9139<class_2540, AdminPlayersPayload> = class_9139.method_56438(
            { payload, buf -> buf.method_10788(payload.json, 1048576) },
            { buf -> AdminPlayersPayload(buf.method_10800(1048576)) }
        )

        /**
         * Binds ID to CODEC in the server-to-client registry.
         */
        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
