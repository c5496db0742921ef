/*
 * Asks the server for one recipe's 报价单 by its id under "zenvivik:detail_request". Unlike the other
 * payloads here, it carries a bare recipe id string rather than a JsonBlob.
 */
package dev.zenvivik.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C→S open one recipe's 报价单. */
data class CraftDetailRequestPayload(val recipeId: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<CraftDetailRequestPayload> = ID
    companion object {
        val ID: class_8710.class_9154<CraftDetailRequestPayload> =
            class_8710.class_9154(class_2960.method_60655("zenvivik", "detail_request"))
        val CODEC: class_9139<class_2540, CraftDetailRequestPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.recipeId) },
            { buf -> CraftDetailRequestPayload(buf.method_19772()) },
        )
        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
