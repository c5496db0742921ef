/*
 * Carries one JSON string from server to client as a recipe page, with JsonBlob both writing and
 * reading the text.
 */
package dev.zenvivik.network

import dev.braralin.network.JsonBlob
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class CraftRecipePagePayload(val json: String) : class_8710 {
    override fun method_56479() = ID
    companion object {
        val ID = class_8710.class_9154<CraftRecipePagePayload>(class_2960.method_60655("zenvivik", "recipe_page"))
        /**
         * Uses the same JsonBlob codec shape as the manifest payload, so on the wire only the
         * recipe_page ID tells the two apart.
         */
        val CODEC: class_9139<class_2540, CraftRecipePagePayload> = class_9139.method_56438(
            { p, buf -> JsonBlob.write(buf, p.json) },
            { buf -> CraftRecipePagePayload(JsonBlob.read(buf)) }
        )
        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
