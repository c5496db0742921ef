package dev.dalvomex.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Where the admin is in the NPC editors: the admin tab, the NPC/quest, dialogue page and choice being edited. */
@Environment(EnvType.CLIENT)
object NpcNav {
    var mainTab = 0
    var npcId = ""
    var questId = ""
    var pageIndex = 0
    var choiceIndex = 0
    var dialogueOpen = false

    /**
     * Returns every field to its starting value, so the next editor session starts on the first
     * tab.
     */
    fun reset() { mainTab = 0; npcId = ""; questId = ""; pageIndex = 0; choiceIndex = 0; dialogueOpen = false }
}

/** The menus (id, name) and quests (id, name) the edit screens can point at, from the admin data. */
@Environment(EnvType.CLIENT)
object NpcNavData {
    /**
     * Both lists start empty, so the edit screens offer no targets until they are set.
     */
    var menus: List<Pair<String, String>> = emptyList()
    var quests: List<Pair<String, String>> = emptyList()
}
