/*
 * Builds the party-combo buttons for another screen from the client's cached party state. The
 * first entry is always the toggle: while the combo is active it opens a confirmation screen,
 * otherwise it sends an enable request straight to the server. An invite entry is added only when
 * the party is both active and started.
 */
package dev.obdanix.client

import dev.obdanix.ComboPartyTogglePayload
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
object PartyComboActions {

    @Environment(EnvType.CLIENT)
    class Action(val label: String, val style: GameUi.Style, val enabled: Boolean, val run: () -> Unit)

    fun actions(parent: class_437): List<Action> {
        val party = ComboClientState.partyState
        val on = party?.active == true
        val mc = class_310.method_1551()
        val out = ArrayList<Action>(2)
        out += if (on) {
            Action("ปิด Party Combo", GameUi.Style.DANGER, true) {
                mc.method_1507(PartyOffConfirmScreen(parent))
            }
        } else {
            Action("Party Combo", GameUi.Style.PRIMARY, true) {
                ClientPlayNetworking.send(ComboPartyTogglePayload(true))
            }
        }
        if (party != null && party.active && party.started) {
            val n = party.invitees.size
            // With no invitees the entry still shows, as (0), but disabled.
            out += Action("ชวนเข้า Combo ($n)", GameUi.Style.SECONDARY, n > 0) {
                mc.method_1507(ComboInviteScreen(parent))
            }
        }
        return out
    }
}
