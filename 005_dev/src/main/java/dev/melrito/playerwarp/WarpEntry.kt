package dev.melrito.playerwarp

/** A warp in the list: [type] PUBLIC or PARTY, [category] SELF for the player's own warps. */
data class WarpEntry(
    val id: String = "",
    val name: String = "",
    val ownerName: String = "",
    val ownerUuid: String = "",
    val type: String = "PUBLIC",
    val category: String = "",
)
