/*
 * Server-to-client payload holding one JSON string, identified by braralin and open_select_battle;
 * the JSON text is not parsed or checked here.
 */
package dev.braralin.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class OpenSelectBattlePayload(val jsonData: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<OpenSelectBattlePayload> = ID

    companion object {
        val ID: class_8710.class_9154<OpenSelectBattlePayload> =
            class_8710.class_9154(class_2960.method_60655("braralin", "open_select_battle"))

        val CODEC: class_9139<class_2540, OpenSelectBattlePayload> =
            class_9139.method_56438(
                { p, buf -> JsonBlob.write(buf, p.jsonData) },
                { buf -> OpenSelectBattlePayload(JsonBlob.read(buf)) }
            )

        /**
         * Only the server-to-client direction is registered, so this payload is not accepted from
         * clients.
         */
        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
