/*
 * Sends a category id and the currency key it should use, from client to server.
 */
package dev.lanvenix.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server (owner): set the currency of a category. */
data class AdminSetCategoryCurrencyPayload(val categoryId: String, val currencyKey: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<AdminSetCategoryCurrencyPayload> = ID

    companion object {
        val ID = class_8710.class_9154<AdminSetCategoryCurrencyPayload>(class_2960.method_60655("lanvenix", "admin_set_category_currency"))

        /**
         * categoryId goes first, currencyKey second, both strings. Reversing one side still
         * decodes cleanly but exchanges the values, and neither is checked here against any list
         * of currencies.
         */
        val CODEC = class_9139.method_56438<class_2540, AdminSetCategoryCurrencyPayload>(
            { p, buf -> buf.method_10814(p.categoryId); buf.method_10814(p.currencyKey) },
            { buf -> AdminSetCategoryCurrencyPayload(buf.method_19772(), buf.method_19772()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
