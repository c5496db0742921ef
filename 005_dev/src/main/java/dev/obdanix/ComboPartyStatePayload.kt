/*
 * Carries the Catch Combo party state to clients: encode writes two flags, the combo, the penalty
 * and then a count-prefixed invitee list, and decode reads them back in exactly that order,
 * because the buffer holds no field tags.
 */
package dev.obdanix

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Server -> client: the Catch Combo party state and invitee roster. At most [MAX_INVITEES]
 * invitees are sent.
 */
data class ComboPartyStatePayload(
    val active: Boolean,
    val started: Boolean,
    val combo: Int,
    val penaltyPct: Double,
    val invitees: List<ComboInvitee>,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<ComboPartyStatePayload> = ID

    companion object {
        const val MAX_INVITEES = 64
        val ID: class_8710.class_9154<ComboPartyStatePayload> =
            class_8710.class_9154(class_2960.method_60655("obdanix", "party_state"))
        val CODEC: class_9139<class_2540, ComboPartyStatePayload> = class_9139.method_56438(::encode, ::decode)

        fun register() = PayloadTypeRegistry.playS2C().register(ID, CODEC)

        private fun encode(p: ComboPartyStatePayload, buf: class_2540) {
            buf.method_52964(p.active)
            buf.method_52964(p.started)
            buf.method_53002(p.combo)
            buf.method_52940(p.penaltyPct)
            // Truncating before the count is written keeps the count equal to the entries that
            // follow; with 70 invitees, the first 64 are sent and the last 6 are dropped.
            val list = if (p.invitees.size > MAX_INVITEES) p.invitees.subList(0, MAX_INVITEES) else p.invitees
            buf.method_53002(list.size)
            list.forEach { entry ->
                buf.method_10788(entry.uuid, 40)
                // The numbers 40 and 64 must match the ones decode passes for the same fields.
                buf.method_10788(entry.name, 64)
                buf.method_52964(entry.declined)
            }
        }

        private fun decode(buf: class_2540): ComboPartyStatePayload {
            val active = buf.readBoolean()
            val started = buf.readBoolean()
            val combo = buf.readInt()
            val penaltyPct = buf.readDouble()
            // A negative count from the buffer becomes 0 and gives an empty roster; a count over
            // the cap is read as the cap.
            val count = buf.readInt().coerceIn(0, MAX_INVITEES)
            val invitees = (0 until count).map {
                ComboInvitee(
                    uuid = buf.method_10800(40),
                    name = buf.method_10800(64),
                    declined = buf.readBoolean(),
                )
            }
            return ComboPartyStatePayload(active, started, combo, penaltyPct, invitees)
        }
    }
}
