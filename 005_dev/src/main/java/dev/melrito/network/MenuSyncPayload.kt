/*
 * Sends the quick menu from server to client: the title as a string, three grid ints, then the
 * group tree as Gson JSON in UTF-8 bytes. The decoder reads everything back in the order written.
 */
package dev.melrito.network

import com.google.gson.Gson
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → client: the quick menu's title, grid settings and group tree. */
data class MenuSyncPayload(
    val menuTitle: String,
    val buttonsPerRow: Int,
    val groupsPerRow: Int,
    val maxRows: Int,
    val groups: List<MenuGroupData>,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<MenuSyncPayload> = ID

    companion object {
        private val gson = Gson()

        val ID: class_8710.class_9154<MenuSyncPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonmenu", "menu_sync"))

        /** The groups go as UTF-8 JSON bytes, which has no string length cap. */
        val CODEC: class_9139<class_2540, MenuSyncPayload> = class_9139.method_56438(
            { p, buf ->
                buf.method_10814(p.menuTitle)
                // The wire order is buttonsPerRow, groupsPerRow, maxRows, and the decoder reads
                // three ints in the same positions, so reordering one side would silently swap the
                // settings.
                buf.method_10804(p.buttonsPerRow); buf.method_10804(p.groupsPerRow); buf.method_10804(p.maxRows)
                // Nested subGroups ride inside each group's JSON, so the whole tree goes as one
                // array; on decode Gson fills an Array, which toList converts.
                buf.method_10813(gson.toJson(p.groups).toByteArray(Charsets.UTF_8))
            },
            { buf ->
                MenuSyncPayload(buf.method_19772(), buf.method_10816(), buf.method_10816(), buf.method_10816(),
                    gson.fromJson(String(buf.method_10795(), Charsets.UTF_8), Array<MenuGroupData>::class.java).toList())
            }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
