package dev.melrito.client

import dev.melrito.network.OnlinePlayerInfo
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960
import net.minecraft.class_310

/** Skin textures of other players, taken from the tab list and kept after they leave it. */
@Environment(EnvType.CLIENT)
object SkinCache {
    private val faces = HashMap<UUID, class_2960>()

    /** The player's skin texture (found by uuid, else by name), or the last one seen; null if never seen. */
    fun getFaceTexture(uuid: UUID, name: String): class_2960? {
        // Without a connection, the last texture seen for this uuid is returned.
        val conn = class_310.method_1551().method_1562() ?: return faces[uuid]
        // Falls back to a name match when the uuid is not in the tab list; the first entry with
        // that name wins.
        val entry = conn.method_2871(uuid) ?: conn.method_2880().firstOrNull { it.method_2966().name == name }
        // A failed skin lookup keeps the last known face instead of returning null.
        val tex = entry?.let { runCatching { it.method_52810().comp_1626() }.getOrNull() } ?: return faces[uuid]
        // Stored under the uuid asked for, even when the entry was found by name.
        faces[uuid] = tex
        return tex
    }

    /** Looks up every listed player once so their faces are at hand when the list draws. */
    fun preload(players: List<OnlinePlayerInfo>) {
        // Players whose uuid does not parse are skipped.
        for (p in players) runCatching { UUID.fromString(p.uuid) }.getOrNull()?.let { getFaceTexture(it, p.name) }
    }
}
