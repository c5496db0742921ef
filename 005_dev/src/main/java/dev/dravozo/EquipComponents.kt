/*
 * Registers two string-valued data component types, dravozo:edited_lore and dravozo:set_piece,
 * each built with Codec.STRING for saving and a string stream codec for syncing, and publishes
 * them through fields that stay unset until register() runs.
 */
package dev.dravozo

import com.mojang.serialization.Codec

import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_7923
import net.minecraft.class_9135
import net.minecraft.class_9331

/**
 * 自定义装备组件，值均为 String，持久化用 Codec.STRING，网络同步用字符串流编解码。
 */
object EquipComponents {

    /** 改动描述 key。 */
    lateinit var EDITED_LORE: class_9331<String>
        private set

    /** 依附到的套装件 key。 */
    lateinit var SET_PIECE: class_9331<String>
        private set

    @Volatile
    private var registered = false

    /** 注册组件类型；重复调用不会再次注册。 */
    fun register() {
        // Only the first call registers, so each id goes into the registry once; reading either
        // field before that first call throws UninitializedPropertyAccessException.
        if (registered) return
        registered = true
        EDITED_LORE = class_2378.method_10230(
            class_7923.field_49658,
            class_2960.method_60655("dravozo", "edited_lore"),
            class_9331.method_57873<String>()
                .method_57881(Codec.STRING)
                .method_57882(class_9135.field_48554)
                .method_57880(),
        )
        SET_PIECE = class_2378.method_10230(
            class_7923.field_49658,
            class_2960.method_60655("dravozo", "set_piece"),
            class_9331.method_57873<String>()
                .method_57881(Codec.STRING)
                .method_57882(class_9135.field_48554)
                .method_57880(),
        )
    }
}
