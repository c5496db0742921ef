/*
 * Sends the id of a category the owner wants removed, from client to server.
 */
package dev.lanvenix.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server (owner): remove a category. */
data class AdminRemoveCategoryPayload(val id: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<AdminRemoveCategoryPayload> = ID

    companion object {
        val ID = class_8710.class_9154<AdminRemoveCategoryPayload>(class_2960.method_60655("lanvenix", "admin_remove_category"))

        /**
         * One string goes each way, and the codec does not check that the id is non-blank or
         * exists, so a blank or unknown id arrives unchanged.
         */
        val CODEC = class_9139.method_56438<class_2540, AdminRemoveCategoryPayload>(
            { p, buf -> buf.method_10814(p.id) },
            { buf -> AdminRemoveCategoryPayload(buf.method_19772()) }
        )

        /**
         * Registered for play C2S only, the single direction this payload is used in.
         */
        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
