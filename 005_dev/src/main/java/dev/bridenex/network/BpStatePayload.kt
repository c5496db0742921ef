/*
 * Carries the storage panel state from server to client: page sizing and usage counts, three
 * flags, a viewed name, the page names and the premium flag. The encoder writes these fields in
 * one fixed order and the decoder reads them in that same order, so adding or reordering a field
 * means changing both lambdas together. register() adds the ID and codec to the server-to-client
 * registry.
 */
package dev.bridenex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server -> player: synced state for the storage UI panel. */
data class BpStatePayload(
    val slots: Int,
    val cap: Int,
    val page: Int,
    val used: Int,
    val stuck: Int,
    val panelOpen: Boolean,
    val autoStore: Boolean,
    val equipped: Boolean,
    val viewingOther: String,
    val names: List<String>,
    /** Whether the current page is a premium page. */
    val premiumPage: Boolean = false,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<BpStatePayload> = ID

    companion object {
        val ID: class_8710.class_9154<BpStatePayload> = class_8710.class_9154(id("state"))
        val CODEC: class_9139<class_2540, BpStatePayload> = class_9139.method_56438(
            { p, buf ->
                buf.method_53002(p.slots); buf.method_53002(p.cap); buf.method_53002(p.page)
                buf.method_53002(p.used); buf.method_53002(p.stuck)
                buf.method_52964(p.panelOpen); buf.method_52964(p.autoStore); buf.method_52964(p.equipped)
                buf.method_10814(p.viewingOther)
                // The count is written before the names so the decoder knows how many strings
                // follow.
                buf.method_53002(p.names.size); for (it in p.names) buf.method_10814(it)
                // premiumPage is written even when it keeps its default of false, so the decoder
                // can always read a trailing boolean.
                buf.method_52964(p.premiumPage)
            },
            { buf ->
                val slots = buf.readInt(); val cap = buf.readInt(); val page = buf.readInt()
                val used = buf.readInt(); val stuck = buf.readInt()
                val panel = buf.readBoolean(); val auto = buf.readBoolean(); val equipped = buf.readBoolean()
                val other = buf.method_19772()
                // Only the initial list capacity is clamped to 0..16, so a negative or huge value
                // cannot size the list; every entry the sender wrote is read.
                val n = buf.readInt()
                val names = ArrayList<String>(n.coerceIn(0, 16))
                // With n = 40 the list starts at capacity 16 and grows over 40 reads, while with n
                // = -1 it starts at capacity 0 and repeat runs zero times.
                repeat(n) { names.add(buf.method_19772()) }
                val premium = buf.readBoolean()
                BpStatePayload(slots, cap, page, used, stuck, panel, auto, equipped, other, names, premium)
            },
        )
        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}
