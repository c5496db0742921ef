/*
 * Sends a category id with its new name, from client to server.
 */
package dev.lanvenix.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server (owner): rename a category. */
data class AdminRenameCategoryPayload(val id: String, val name: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<AdminRenameCategoryPayload> = ID

    companion object {
        val ID = class_8710.class_9154<AdminRenameCategoryPayload>(class_2960.method_60655("lanvenix", "admin_rename_category"))

        /**
         * id goes first, then name, both strings. Swapping the order on one side still decodes but
         * hands over the two values reversed, and the name is not trimmed or checked for blanks
         * here.
         */
        val CODEC = class_9139.method_56438<class_2540, AdminRenameCategoryPayload>(
            { p, buf -> buf.method_10814(p.id); buf.method_10814(p.name) },
            { buf -> AdminRenameCategoryPayload(buf.method_19772(), buf.method_19772()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
