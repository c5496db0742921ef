/*
 * Signals the client with an empty body: CODEC writes nothing and the decoder builds a fresh
 * OpenShopPayload, so the ID alone tells the client what to do.
 */
package dev.lanvenix.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → client: open the shop screen. */
class OpenShopPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<OpenShopPayload> = ID

    companion object {
        val ID = class_8710.class_9154<OpenShopPayload>(class_2960.method_60655("lanvenix", "open_shop"))

        val CODEC = class_9139.method_56438<class_2540, OpenShopPayload>({ _, _ -> }, { OpenShopPayload() })

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
