/*
 * Reports one clicked menu button from client to server as a single string id. For built-in
 * actions the id may carry a prefix and a name, and the codec writes and reads just that string.
 */
package dev.melrito.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: a menu button or built-in action ("__home__<name>", "__tpa__<name>", ...) was clicked. */
data class MenuButtonClickPayload(val id: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<MenuButtonClickPayload> = ID

    companion object {
        val ID: class_8710.class_9154<MenuButtonClickPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonmenu", "menu_button_click"))

        /**
         * The id is not parsed here; any prefix stays part of the string for the receiver to
         * split.
         */
        val CODEC: class_9139<class_2540, MenuButtonClickPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.id) },
            { buf -> MenuButtonClickPayload(buf.method_19772()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
