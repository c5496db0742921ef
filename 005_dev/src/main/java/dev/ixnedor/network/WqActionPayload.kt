package dev.ixnedor.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: a world-quest action and its argument (an id, an index, a value or quest JSON). */
data class WqActionPayload(val action: String, val arg: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<WqActionPayload> = ID

    companion object {
        /**
         * The ixnedor namespace keeps this id apart from other payloads whose path is also action;
         * client and server must register the same id and codec or nothing decodes.
         */
        val ID = class_8710.class_9154<WqActionPayload>(class_2960.method_60655("ixnedor", "action"))

        /** The argument can be a whole quest JSON, so it goes as length-prefixed UTF-8 bytes. */
        val CODEC: class_9139<class_2540, WqActionPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.action); buf.method_10813(p.arg.toByteArray(Charsets.UTF_8)) },
            { buf -> WqActionPayload(buf.method_19772(), String(buf.method_10795(), Charsets.UTF_8)) },
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
