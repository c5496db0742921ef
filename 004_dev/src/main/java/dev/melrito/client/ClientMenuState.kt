package dev.melrito.client

import dev.melrito.config.MenuGroup
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** The quick menu as last synced by the server (MenuSyncPayload). */
@Environment(EnvType.CLIENT)
object ClientMenuState {
    var menuTitle = "Menu"; private set
    var buttonsPerRow = 3; private set
    var groupsPerRow = 3; private set
    var maxRows = 2; private set
    /** Root cards in editor order (sortOrder). */
    var groups: List<MenuGroup> = emptyList(); private set
    /** True once the server has sent the menu; the quick menu opens only then. */
    var isReady = false; private set

    /**
     * Marks the menu ready even when the group list is empty.
     */
    fun updateFromServer(menuTitle: String, buttonsPerRow: Int, groupsPerRow: Int, maxRows: Int, groups: List<MenuGroup>) {
        this.menuTitle = menuTitle
        this.buttonsPerRow = buttonsPerRow
        this.groupsPerRow = groupsPerRow
        this.maxRows = maxRows
        // The editor reorders cards through sortOrder only, so the list is shown in that order.
        this.groups = groups.sortedBy { it.sortOrder }
        isReady = true
    }

    /**
     * Only the title, groups and ready flag reset; the row and column counts keep their last
     * values.
     */
    fun clear() {
        menuTitle = "Menu"; groups = emptyList(); isReady = false
    }
}
