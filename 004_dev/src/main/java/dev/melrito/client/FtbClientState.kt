package dev.melrito.client

import dev.melrito.network.OnlinePlayerInfo
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Homes, online players and pending TPA requests as last sent by the server. */
@Environment(EnvType.CLIENT)
object FtbClientState {
    /** A TPA request from [name]; it lapses [timeoutSeconds] after [receivedAt] (epoch ms). */
    data class TpaRequest(val name: String, val uuid: String, val timeoutSeconds: Int, val receivedAt: Long)

    /**
     * Private and mutable; callers only reach it through pendingTpa, which prunes it on every
     * read.
     */
    private val requests = ArrayList<TpaRequest>()

    /** Pending requests, oldest first; lapsed ones are dropped on read. */
    val pendingTpa: List<TpaRequest>
        get() {
            val now = System.currentTimeMillis()
            /**
             * A timeout of 0 or less never lapses. For example, 30 s received at 1,000,000 ms is
             * dropped from 1,030,000 ms on. The 1000L keeps the product a Long.
             */
            requests.removeAll { it.timeoutSeconds > 0 && now - it.receivedAt >= it.timeoutSeconds * 1000L }
            return requests
        }

    var onlinePlayers: List<OnlinePlayerInfo> = emptyList(); private set
    var homes: List<String> = emptyList(); private set

    fun hasPendingTpa(): Boolean = pendingTpa.isNotEmpty()

    fun updateOnlinePlayers(players: List<OnlinePlayerInfo>) { onlinePlayers = players }

    fun updateHomes(homes: List<String>) { this.homes = homes }

    /** A new request from the same player replaces the old one and moves to the end. */
    fun addTpaRequest(name: String, uuid: String, timeoutSeconds: Int) {
        requests.removeAll { it.uuid == uuid }
        // receivedAt is this client's clock at arrival, so the timeout counts from when the
        // request reached us.
        requests.add(TpaRequest(name, uuid, timeoutSeconds, System.currentTimeMillis()))
    }

    fun removeTpaRequest(uuid: String) { requests.removeAll { it.uuid == uuid } }

    fun clear() {
        requests.clear(); onlinePlayers = emptyList(); homes = emptyList()
    }
}
