/*
 * Sends four fixed fields from client to server: a price, an amount, an inventory slot and the
 * item name the client expects in that slot.
 */
package dev.fenrelor.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S — sell an amount of the stack in an inventory slot; expectedName guards against a changed slot. */
data class GtsSellItemPayload(val price: Double, val amount: Int, val slot: Int, val expectedName: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<GtsSellItemPayload> = ID

    companion object {
        val ID: class_8710.class_9154<GtsSellItemPayload> = class_8710.class_9154(id("sell_item"))
        /**
         * Fields are read in the order they were written: double price, int amount, int slot, then
         * name. Swapping the two ints on one side only would silently trade the amount for the
         * slot.
         */
        val CODEC: class_9139<class_2540, GtsSellItemPayload> = class_9139.method_56438(
            { p, b -> b.method_52940(p.price); b.method_53002(p.amount); b.method_53002(p.slot); b.method_10814(p.expectedName) },
            { b -> GtsSellItemPayload(b.readDouble(), b.readInt(), b.readInt(), b.method_19772()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
