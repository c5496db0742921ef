package dev.obdanix

/** One invitee on the party-state roster (invited only when [declined] is false; declined otherwise). */
data class ComboInvitee(val uuid: String, val name: String, val declined: Boolean)
