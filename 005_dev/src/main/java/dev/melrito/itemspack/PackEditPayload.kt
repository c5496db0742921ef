/*
 * Sends one pack-editor action to the server as a JSON string: the encoder writes it as UTF-8
 * bytes and the decoder turns them back into a string with the same charset.
 */
package dev.melrito.itemspack

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: one pack editor action (JSON EditAction). */
data class PackEditPayload(val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<PackEditPayload> = ID

    companion object {
        val ID: class_8710.class_9154<PackEditPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonitemspack", "pack_edit"))

        /**
         * Both sides name UTF-8 explicitly, so the JSON comes through unchanged whatever the
         * platform's default charset is.
         */
        val CODEC: class_9139<class_2540, PackEditPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10813(p.json.toByteArray(Charsets.UTF_8)) },
            { buf -> PackEditPayload(String(buf.method_10795(), Charsets.UTF_8)) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
