/*
 * Tells an admin's client whether the next container it opens shows another player's bag, along
 * with the title, an info line and the paging numbers for that view.
 */
package dev.bridenex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server -> admin: the next opened container is (or no longer is) a view of another player's bag. */
data class BpAdminViewPayload(
    val active: Boolean,
    val backup: Boolean,
    val title: String,
    val info: String,
    val unlocked: Int,
    val pages: Int,
    val page: Int,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<BpAdminViewPayload> = ID

    companion object {
        val ID: class_8710.class_9154<BpAdminViewPayload> = class_8710.class_9154(id("admin_view"))
        /**
         * Fields go out as two booleans, two strings and three ints in constructor order, and the
         * decoder reads them in that same order, so a new field needs the same position on both
         * sides.
         */
        val CODEC: class_9139<class_2540, BpAdminViewPayload> = class_9139.method_56438(
            { p, buf ->
                buf.method_52964(p.active); buf.method_52964(p.backup); buf.method_10814(p.title); buf.method_10814(p.info)
                // unlocked, pages and page are fixed four-byte ints; nothing here bounds them or
                // relates page to pages.
                buf.method_53002(p.unlocked); buf.method_53002(p.pages); buf.method_53002(p.page)
            },
            { buf ->
                BpAdminViewPayload(buf.readBoolean(), buf.readBoolean(), buf.method_19772(), buf.method_19772(), buf.readInt(), buf.readInt(), buf.readInt())
            },
        )
        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}
