/*
 * Carries one placement id from client to server as a single string field.
 */
package dev.elvirix.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S — teleport the player to a placement. */
data class ImageTeleportPayload(val placementId: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ImageTeleportPayload> = ID

    companion object {
        val ID: class_8710.class_9154<ImageTeleportPayload> = class_8710.class_9154(id("teleport"))
        /**
         * The id is written and read with the plain string calls, not with the MAX_STR limit that
         * the JSON payloads in this package pass.
         */
        val CODEC: class_9139<class_2540, ImageTeleportPayload> = class_9139.method_56438(
            { p, b -> b.method_10814(p.placementId) },
            { b -> ImageTeleportPayload(b.method_19772()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
