/*
 * Lists the image names found on the server for the client, as a count followed by one string per
 * name.
 */
package dev.melrito.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → client: the names of the images in the server's menu image folder. */
data class MenuImagesPayload(val names: List<String>) : class_8710 {
    override fun method_56479(): class_8710.class_9154<MenuImagesPayload> = ID

    companion object {
        val ID: class_8710.class_9154<MenuImagesPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonmenu", "menu_images"))

        /**
         * The count goes first so the decoder knows how many strings to read. List(n) reads them
         * in index order, so the client sees the server's order, and with no images only the count
         * 0 is written.
         */
        val CODEC: class_9139<class_2540, MenuImagesPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10804(p.names.size); p.names.forEach { buf.method_10814(it) } },
            { buf -> MenuImagesPayload(List(buf.method_10816()) { buf.method_19772() }) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
