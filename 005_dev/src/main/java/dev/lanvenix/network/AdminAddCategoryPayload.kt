/*
 * Carries an owner's request to create a main category as five strings: id, name, icon, imageUrl
 * and currencyKey.
 */
package dev.lanvenix.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server (owner): add a main category. */
data class AdminAddCategoryPayload(val id: String, val name: String, val icon: String, val imageUrl: String, val currencyKey: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<AdminAddCategoryPayload> = ID

    companion object {
        val ID = class_8710.class_9154<AdminAddCategoryPayload>(class_2960.method_60655("lanvenix", "admin_add_category"))

        /**
         * All five fields use method_10814 on write and method_19772 on read, in constructor
         * order. Kotlin evaluates the arguments left to right, so a new field must sit at the same
         * position on both sides.
         */
        val CODEC = class_9139.method_56438<class_2540, AdminAddCategoryPayload>(
            { p, buf -> buf.method_10814(p.id); buf.method_10814(p.name); buf.method_10814(p.icon); buf.method_10814(p.imageUrl); buf.method_10814(p.currencyKey) },
            { buf -> AdminAddCategoryPayload(buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.method_19772()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
