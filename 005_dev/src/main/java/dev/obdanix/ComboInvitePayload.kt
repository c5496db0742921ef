package dev.obdanix

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client -> server: invite players (by UUID string) to a Catch Combo party. */
data class ComboInvitePayload(val uuids: List<String>) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ComboInvitePayload> = ID

    companion object {
        const val MAX = 64
        val ID = class_8710.class_9154<ComboInvitePayload>(class_2960.method_60655("obdanix", "invite"))
        val CODEC: class_9139<class_2540, ComboInvitePayload> = class_9139.method_56438(::encode, ::decode)

        /** Registers this payload type for client-to-server play traffic. */
        fun register() = PayloadTypeRegistry.playC2S().register(ID, CODEC)

        // Only the first MAX entries are sent.
        private fun encode(p: ComboInvitePayload, buf: class_2540) {
            // Truncating here keeps the written count consistent with the decoder's clamp, so both
            // sides read the same number of strings.
            val list = if (p.uuids.size > MAX) p.uuids.subList(0, MAX) else p.uuids
            buf.method_53002(list.size)
            // Each UUID string is limited to 40 characters, and decode reads with the same limit.
            list.forEach { buf.method_10788(it, 40) }
        }

        private fun decode(buf: class_2540): ComboInvitePayload {
            // The count comes from the sender, so it is clamped to 0..MAX before any string is
            // read. A negative or huge value cannot drive the loop.
            val count = buf.readInt().coerceIn(0, MAX)
            return ComboInvitePayload((0 until count).map { buf.method_10800(40) })
        }
    }
}
