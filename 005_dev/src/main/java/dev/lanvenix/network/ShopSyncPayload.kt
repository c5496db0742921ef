/*
 * Sends the full shop state from server to client in one payload: layout and flags as plain
 * fields, then the category tree and currency list as JSON byte arrays through ShopJson, then the
 * discount. The decoder mirrors the encoder field for field, so any new field must go at the same
 * position in both lambdas.
 */
package dev.lanvenix.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → client: the whole shop (layout, categories, currencies, balance). */
data class ShopSyncPayload(
    val shopTitle: String,
    val itemsPerRow: Int,
    val maxRows: Int,
    val isOwner: Boolean,
    val sellBackEnabled: Boolean,
    val searchEnabled: Boolean,
    val currencySymbol: String,
    val balance: Double,
    val categories: List<ShopCategoryPacket>,
    val availableCurrencies: List<CurrencyOption>,
    val discountPercent: Double
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ShopSyncPayload> = ID

    companion object {
        val ID = class_8710.class_9154<ShopSyncPayload>(class_2960.method_60655("lanvenix", "shop_sync"))

        val CODEC = class_9139.method_56438<class_2540, ShopSyncPayload>(
            { p, buf ->
                buf.method_10814(p.shopTitle); buf.method_53002(p.itemsPerRow); buf.method_53002(p.maxRows)
                buf.method_52964(p.isOwner); buf.method_52964(p.sellBackEnabled); buf.method_52964(p.searchEnabled)
                buf.method_10814(p.currencySymbol); buf.method_52940(p.balance)
                // The nested category and currency lists go through ShopJson as UTF-8 JSON, so
                // their data classes can grow without touching this codec; the decoder reads them
                // back with matching TypeTokens.
                ShopJson.write(buf, p.categories); ShopJson.write(buf, p.availableCurrencies)
                // The discount is written last, after both JSON blocks, and the decoder reads it
                // last as well.
                buf.method_52940(p.discountPercent)
            },
            { buf ->
                ShopSyncPayload(
                    buf.method_19772(), buf.readInt(), buf.readInt(),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                    buf.method_19772(), buf.readDouble(),
                    ShopJson.read(buf, ShopJson.CATEGORIES), ShopJson.read(buf, ShopJson.CURRENCIES),
                    buf.readDouble()
                )
            }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
