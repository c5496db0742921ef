/*
 * Sends a category id followed by one ShopItemPacket, whose encoding is handed to ShopJson.
 */
package dev.lanvenix.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server (owner): add or replace an item of a category. */
data class AdminUpsertItemPayload(val categoryId: String, val item: ShopItemPacket) : class_8710 {
    override fun method_56479(): class_8710.class_9154<AdminUpsertItemPayload> = ID

    companion object {
        val ID = class_8710.class_9154<AdminUpsertItemPayload>(class_2960.method_60655("lanvenix", "admin_upsert_item"))

        /**
         * The id is written before ShopJson.write and read before ShopJson.read, which is given
         * ShopItemPacket::class.java as its target type. The two ShopJson calls must stay in step
         * for the packet to round-trip.
         */
        val CODEC = class_9139.method_56438<class_2540, AdminUpsertItemPayload>(
            { p, buf -> buf.method_10814(p.categoryId); ShopJson.write(buf, p.item) },
            { buf -> AdminUpsertItemPayload(buf.method_19772(), ShopJson.read(buf, ShopItemPacket::class.java)) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
