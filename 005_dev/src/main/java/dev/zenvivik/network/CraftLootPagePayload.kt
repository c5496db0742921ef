/*
 * Sends one 异闻录 bestiary page from server to client as a JSON string with the id
 * "zenvivik:loot_page". Each page travels as its own payload, written and read through JsonBlob.
 */
package dev.zenvivik.network

import dev.braralin.network.JsonBlob
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** S→C one 异闻录 bestiary page as JSON. */
data class CraftLootPagePayload(val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<CraftLootPagePayload> = ID
    companion object {
        val ID: class_8710.class_9154<CraftLootPagePayload> =
            class_8710.class_9154(class_2960.method_60655("zenvivik", "loot_page"))
        /**
         * The encoder takes the payload and the buffer, and the decoder takes only the buffer.
         * Both lambdas must keep the same JsonBlob format.
         */
        val CODEC: class_9139<class_2540, CraftLootPagePayload> = class_9139.method_56438(
            { p, buf -> JsonBlob.write(buf, p.json) },
            { buf -> CraftLootPagePayload(JsonBlob.read(buf)) },
        )
        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
