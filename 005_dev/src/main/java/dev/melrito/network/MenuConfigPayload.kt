/*
 * Sends the whole menu config from server to client for the admin editor as JSON text. The codec
 * frames the text as UTF-8 bytes, and register adds it to the server-to-client registry.
 */
package dev.melrito.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → client: the menu config as JSON (a list of groups) for the admin editor. */
data class MenuConfigPayload(val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<MenuConfigPayload> = ID

    companion object {
        val ID: class_8710.class_9154<MenuConfigPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonmenu", "menu_config"))

        /**
         * The JSON is produced and parsed elsewhere; this codec treats it as opaque text and only
         * converts it to and from UTF-8.
         */
        val CODEC: class_9139<class_2540, MenuConfigPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10813(p.json.toByteArray(Charsets.UTF_8)) },
            { buf -> MenuConfigPayload(String(buf.method_10795(), Charsets.UTF_8)) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
