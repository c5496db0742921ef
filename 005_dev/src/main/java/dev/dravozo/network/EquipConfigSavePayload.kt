/*
 * Sends one JSON string from client to server as a raw UTF-8 byte array rather than as a string
 * field.
 */
package dev.dravozo.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client -> server: the edited equipment configuration as JSON, to be saved. */
data class EquipConfigSavePayload(val json: String) : class_8710 {

    override fun method_56479(): class_8710.class_9154<EquipConfigSavePayload> = ID

    companion object {
        val ID = class_8710.class_9154<EquipConfigSavePayload>(class_2960.method_60655("dravozo", "config_save"))

        /**
         * The decoder must rebuild the string with the same UTF-8 charset the encoder used, or any
         * non-ASCII text in the configuration comes out garbled.
         */
        val CODEC: class_9139<class_2540, EquipConfigSavePayload> = class_9139.method_56438(
            { value, buf -> buf.method_10813(value.json.toByteArray(Charsets.UTF_8)) },
            { buf -> EquipConfigSavePayload(String(buf.method_10795(), Charsets.UTF_8)) },
        )

        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
