/*
 * Names an item to remove by its category id and item id, both strings, sent from client to
 * server.
 */
package dev.lanvenix.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server (owner): remove an item from a category. */
data class AdminRemoveItemPayload(val categoryId: String, val itemId: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<AdminRemoveItemPayload> = ID

    companion object {
        val ID = class_8710.class_9154<AdminRemoveItemPayload>(class_2960.method_60655("lanvenix", "admin_remove_item"))

        /**
         * categoryId is written and read first, itemId second. Both are plain strings, so swapping
         * one side would still decode but would silently exchange the two ids.
         */
        val CODEC = class_9139.method_56438<class_2540, AdminRemoveItemPayload>(
            { p, buf -> buf.method_10814(p.categoryId); buf.method_10814(p.itemId) },
            { buf -> AdminRemoveItemPayload(buf.method_19772(), buf.method_19772()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
