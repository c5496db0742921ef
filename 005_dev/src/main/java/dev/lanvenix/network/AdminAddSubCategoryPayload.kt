/*
 * Carries an owner's new sub-category as five strings, the first naming its parent category.
 */
package dev.lanvenix.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server (owner): add a sub-category under [parentId]. */
data class AdminAddSubCategoryPayload(val parentId: String, val id: String, val name: String, val icon: String, val imageUrl: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<AdminAddSubCategoryPayload> = ID

    companion object {
        val ID = class_8710.class_9154<AdminAddSubCategoryPayload>(class_2960.method_60655("lanvenix", "admin_add_sub_category"))

        /**
         * The layout looks like AdminAddCategoryPayload, but parentId sits at the front and there
         * is no currencyKey, so the two codecs are not interchangeable even though both read five
         * strings. No field is checked for blanks here.
         */
        val CODEC = class_9139.method_56438<class_2540, AdminAddSubCategoryPayload>(
            { p, buf -> buf.method_10814(p.parentId); buf.method_10814(p.id); buf.method_10814(p.name); buf.method_10814(p.icon); buf.method_10814(p.imageUrl) },
            { buf -> AdminAddSubCategoryPayload(buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.method_19772()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
