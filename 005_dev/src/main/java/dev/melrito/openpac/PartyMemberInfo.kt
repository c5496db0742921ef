package dev.melrito.openpac

/** A party member ([rank] OWNER, ADMIN, MODERATOR or MEMBER), or the inviter of a pending invite. */
data class PartyMemberInfo(val uuid: String = "", val name: String = "", val rank: String = "MEMBER")
