/*
 * Sends the online players from server to client as a count followed by a name string and a uuid
 * string for each player.
 */
package dev.melrito.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → client: the players online now (for teleport, pay and party invites). */
data class OnlinePlayersPayload(val players: List<OnlinePlayerInfo>) : class_8710 {
    override fun method_56479(): class_8710.class_9154<OnlinePlayersPayload> = ID

    companion object {
        val ID: class_8710.class_9154<OnlinePlayersPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonmenu", "online_players"))

        val CODEC: class_9139<class_2540, OnlinePlayersPayload> = class_9139.method_56438(
            { p, buf ->
                buf.method_10804(p.players.size)
                // Each player is two strings, name then uuid. With two players the buffer holds 2,
                // name1, uuid1, name2, uuid2, and the decoder reads them back in that order inside
                // List(n).
                p.players.forEach { buf.method_10814(it.name); buf.method_10814(it.uuid) }
            },
            { buf -> OnlinePlayersPayload(List(buf.method_10816()) { OnlinePlayerInfo(buf.method_19772(), buf.method_19772()) }) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
