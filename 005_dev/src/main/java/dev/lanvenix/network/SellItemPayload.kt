/*
 * Carries a sell request from client to server with the same three-field layout as BuyItemPayload,
 * under its own sell_item ID so the two are told apart.
 */
package dev.lanvenix.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: sell [quantity] purchases' worth of an item back. */
data class SellItemPayload(val categoryId: String, val itemId: String, val quantity: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<SellItemPayload> = ID

    companion object {
        val ID = class_8710.class_9154<SellItemPayload>(class_2960.method_60655("lanvenix", "sell_item"))

        /**
         * Writes categoryId, itemId, then quantity, and the decoder reads them back in that order,
         * so both lambdas must change together.
         */
        val CODEC = class_9139.method_56438<class_2540, SellItemPayload>(
            { p, buf -> buf.method_10814(p.categoryId); buf.method_10814(p.itemId); buf.method_53002(p.quantity) },
            { buf -> SellItemPayload(buf.method_19772(), buf.method_19772(), buf.readInt()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
