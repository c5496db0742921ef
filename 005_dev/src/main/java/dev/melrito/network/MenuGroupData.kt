package dev.melrito.network

import dev.melrito.config.GroupType
import dev.melrito.config.MenuButton
import dev.melrito.config.MenuGroup

/**
 * A menu group as it travels in MenuSyncPayload (JSON, the same shape as the menu config):
 * the type is the plain string of the config ("group", "homes", ...).
 */
data class MenuGroupData(
    val id: String = "",
    val label: String = "",
    val type: String = "group",
    val icon: String = "",
    val iconCustomModelData: Int = 0,
    val image: String = "",
    val imageUrl: String = "",
    val commands: List<String> = emptyList(),
    val sortOrder: Int = 0,
    val buttons: List<MenuButton> = emptyList(),
    val subGroups: List<MenuGroupData> = emptyList(),
)

/** The group with its type resolved; an unknown type string is a plain GROUP. */
fun MenuGroupData.toMenuGroup(): MenuGroup = MenuGroup(
    id, label, GroupType.entries.firstOrNull { it.name.equals(type, ignoreCase = true) } ?: GroupType.GROUP,
    icon, iconCustomModelData, image, imageUrl, commands, sortOrder, buttons, subGroups.map { it.toMenuGroup() },
)
