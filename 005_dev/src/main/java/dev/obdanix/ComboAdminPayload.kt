/*
 * Defines a client-to-server play payload holding a save flag and a JSON string, with its
 * identifier, a codec for both fields, and a call that registers them with Fabric.
 */
package dev.obdanix

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class ComboAdminPayload(val save: Boolean, val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ComboAdminPayload> = ID

    companion object {
        val ID: class_8710.class_9154<ComboAdminPayload> =
            class_8710.class_9154(class_2960.method_60655("obdanix", "admin"))

        /**
         * The decoder reads the boolean, then the string, in the same order the encoder writes
         * them, so changing the order on only one side would misread the fields.
         */
        val CODEC: class_9139<class_2540, ComboAdminPayload> = class_9139.method_56438(
            { p, buf ->
                buf.method_52964(p.save)
                // Both sides use the same 1,000,000 limit, so any string the writer accepts can
                // also be read back.
                buf.method_10788(p.json, 1_000_000)
            },
            { buf ->
                val s = buf.readBoolean()
                val j = buf.method_10800(1_000_000)
                ComboAdminPayload(s, j)
            }
        )

        fun register(): class_8710.class_9155<in class_9129, ComboAdminPayload> =
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
    }
}
