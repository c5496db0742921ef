package dev.midarex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * C2S — a Poké Materializer ticket action from the admin menu: "get" (give one ticket) or "set"
 * (take the held item as the ticket key).
 */
data class BannerTicketActionPayload(val action: String) : class_8710 {

    override fun method_56479(): class_8710.class_9154<BannerTicketActionPayload> = ID

    companion object {
        val ID: class_8710.class_9154<BannerTicketActionPayload> =
            class_8710.class_9154(class_2960.method_60655("midarex", "ticket_action"))

        /**
         * Any string decodes. Nothing here limits the action to "get" or "set".
         */
        val CODEC: class_9139<class_2540, BannerTicketActionPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.action) },
            { buf -> BannerTicketActionPayload(buf.method_19772()) }
        )

        fun register() {
            // Client to server. It must be registered before the admin menu can send it.
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
