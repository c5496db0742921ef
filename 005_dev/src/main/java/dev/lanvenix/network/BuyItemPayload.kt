/*
 * Carries a buy request from client to server; register adds its ID and CODEC to the
 * client-to-server registry, and that must happen before any payload of this type is sent.
 */
package dev.lanvenix.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: buy [quantity] purchases of an item. */
data class BuyItemPayload(val categoryId: String, val itemId: String, val quantity: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<BuyItemPayload> = ID

    companion object {
        val ID = class_8710.class_9154<BuyItemPayload>(class_2960.method_60655("lanvenix", "buy_item"))

        /**
         * The encoder's order (categoryId, itemId, quantity) is the wire format, and it must match
         * the decoder's read order field for field.
         */
        val CODEC = class_9139.method_56438<class_2540, BuyItemPayload>(
            { p, buf -> buf.method_10814(p.categoryId); buf.method_10814(p.itemId); buf.method_53002(p.quantity) },
            { buf -> BuyItemPayload(buf.method_19772(), buf.method_19772(), buf.readInt()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
