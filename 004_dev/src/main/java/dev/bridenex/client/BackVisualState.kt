package dev.bridenex.client

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

/** The back visual of each player the server told about, by player UUID. */
@Environment(EnvType.CLIENT)
object BackVisualState {
    /**
     * Keyed by the UUID's string form; get() converts the same way before looking up.
     */
    private val byPlayer = ConcurrentHashMap<String, BackVisual>()

    /**
     * A later visual for the same player replaces the earlier one.
     */
    fun put(v: BackVisual) { byPlayer[v.playerUuid] = v }

    fun get(uuid: UUID): BackVisual? = byPlayer[uuid.toString()]

    /** Whether the local player's bag shows on the back. */
    fun myVisible(): Boolean {
        // With no local player, the bag counts as hidden.
        val me = class_310.method_1551().field_1724 ?: return false
        return get(me.method_5667())?.visible ?: false
    }
}
