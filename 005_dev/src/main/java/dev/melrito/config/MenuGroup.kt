package dev.melrito.config

/** One quick-menu card: a built-in page ([type]) or a GROUP folder of buttons and sub-groups. */
data class MenuGroup(
    val id: String,
    val label: String = "",
    val type: GroupType = GroupType.GROUP,
    val icon: String = "",
    val iconCustomModelData: Int = 0,
    val image: String = "",
    val imageUrl: String = "",
    /** Commands the server runs when a GROUP card without children is clicked. */
    val commands: List<String> = emptyList(),
    val sortOrder: Int = 0,
    val buttons: List<MenuButton> = emptyList(),
    val subGroups: List<MenuGroup> = emptyList(),
)
