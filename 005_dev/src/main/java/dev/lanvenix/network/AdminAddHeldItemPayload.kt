/*
 * Sends a category id plus the buy and sell prices for the held item; the item itself is not in
 * the payload.
 */
package dev.lanvenix.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server (owner): add the held item to a category. */
data class AdminAddHeldItemPayload(val categoryId: String, val price: Double, val sellPrice: Double) : class_8710 {
    override fun method_56479(): class_8710.class_9154<AdminAddHeldItemPayload> = ID

    companion object {
        val ID = class_8710.class_9154<AdminAddHeldItemPayload>(class_2960.method_60655("lanvenix", "admin_add_held_item"))

        /**
         * The id goes first, then price, then sellPrice, with the prices written by method_52940
         * and read by readDouble. No sign or NaN check happens here, so any double arrives as
         * sent.
         */
        val CODEC = class_9139.method_56438<class_2540, AdminAddHeldItemPayload>(
            { p, buf -> buf.method_10814(p.categoryId); buf.method_52940(p.price); buf.method_52940(p.sellPrice) },
            { buf -> AdminAddHeldItemPayload(buf.method_19772(), buf.readDouble(), buf.readDouble()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
