package dev.melrito.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → client: the PNG bytes of the menu image [name]. */
data class MenuImageDataPayload(val name: String, val bytes: ByteArray) : class_8710 {
    override fun method_56479(): class_8710.class_9154<MenuImageDataPayload> = ID

    /** A data class compares ByteArray by identity, so the bytes are compared by content here. */
    override fun equals(other: Any?): Boolean =
        other is MenuImageDataPayload && name == other.name && bytes.contentEquals(other.bytes)

    /**
     * Kept in step with equals: both use the name and the byte contents, so equal payloads hash
     * alike.
     */
    override fun hashCode(): Int = name.hashCode() * 31 + bytes.contentHashCode()

    companion object {
        val ID: class_8710.class_9154<MenuImageDataPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonmenu", "menu_image_data"))

        // The name goes first, then the PNG bytes, and they are read back in the same order. The
        // bytes pass through untouched, so nothing here checks that they form a valid PNG.
        val CODEC: class_9139<class_2540, MenuImageDataPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.name); buf.method_10813(p.bytes) },
            { buf -> MenuImageDataPayload(buf.method_19772(), buf.method_10795()) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
