package dev.melrito.openpac

/** The player's party state (PartyDataPayload "info"). */
data class PartyInfoData(
    val hasParty: Boolean = false,
    val isOwner: Boolean = false,
    val selfUuid: String? = null,
    val members: List<PartyMemberInfo> = emptyList(),
    val pendingInvites: List<PartyMemberInfo> = emptyList(),
)
