/*
 * Holds the party fields from the last info sync. update replaces all of them at once and sets
 * isLoaded, and clear puts them back to the defaults. isLoaded therefore tells an empty party
 * apart from having no data yet.
 */
package dev.melrito.openpac.client

import dev.melrito.openpac.PartyInfoData
import dev.melrito.openpac.PartyMemberInfo

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** The player's party state from the last sync (PartyDataPayload "info"). */
@Environment(EnvType.CLIENT)
object OpenPacClientState {
    var members: List<PartyMemberInfo> = emptyList(); private set
    var pendingInvites: List<PartyMemberInfo> = emptyList(); private set
    var hasParty = false; private set
    var isOwner = false; private set
    var selfUuid: String? = null; private set
    var isLoaded = false; private set

    fun update(info: PartyInfoData) {
        members = info.members; pendingInvites = info.pendingInvites
        hasParty = info.hasParty; isOwner = info.isOwner; selfUuid = info.selfUuid
        isLoaded = true
    }

    fun clear() {
        members = emptyList(); pendingInvites = emptyList()
        hasParty = false; isOwner = false; selfUuid = null; isLoaded = false
    }
}
