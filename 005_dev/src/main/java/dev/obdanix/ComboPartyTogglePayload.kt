package dev.obdanix

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Client -> server: turn the Catch Combo party on ([turnOn] true) or off.
 */
data class ComboPartyTogglePayload(val turnOn: Boolean = true) : class_8710 {
    /**
     * The type id lets the registry match this payload to the CODEC registered for it.
     */
    override fun method_56479(): class_8710.class_9154<ComboPartyTogglePayload> = ID
    companion object {
        val ID: class_8710.class_9154<ComboPartyTogglePayload> =
            class_8710.class_9154(class_2960.method_60655("obdanix", "party_toggle"))
        val CODEC: class_9139<class_2540, ComboPartyTogglePayload> = class_9139.method_56438(::encode, ::decode)
        /** Registers this payload type for client-to-server play traffic. */
        fun register() = PayloadTypeRegistry.playC2S().register(ID, CODEC)
        /**
         * The whole payload is a single boolean, which decode reads back unchanged.
         */
        private fun encode(p: ComboPartyTogglePayload, buf: class_2540) { buf.method_52964(p.turnOn) }
        /**
         * The decoder passes the value explicitly, so the default of true only applies when the
         * payload is built in code.
         */
        private fun decode(buf: class_2540) = ComboPartyTogglePayload(buf.readBoolean())
    }
}
