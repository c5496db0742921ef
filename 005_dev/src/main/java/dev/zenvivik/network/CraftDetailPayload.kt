/*
 * Sends one recipe's 报价单 from server to client as a JSON string under "zenvivik:detail". The
 * string is written and read through JsonBlob without being parsed here.
 */
package dev.zenvivik.network

import dev.braralin.network.JsonBlob
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** S→C one recipe's 报价单 as JSON. */
data class CraftDetailPayload(val json: String) : class_8710 {
    /**
     * Returning the shared ID ties each instance to the codec registered under that same id in
     * register.
     */
    override fun method_56479(): class_8710.class_9154<CraftDetailPayload> = ID
    companion object {
        val ID: class_8710.class_9154<CraftDetailPayload> =
            class_8710.class_9154(class_2960.method_60655("zenvivik", "detail"))
        val CODEC: class_9139<class_2540, CraftDetailPayload> = class_9139.method_56438(
            { p, buf -> JsonBlob.write(buf, p.json) },
            { buf -> CraftDetailPayload(JsonBlob.read(buf)) },
        )
        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
