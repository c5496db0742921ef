package dev.melrito.client

import com.google.gson.Gson
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** An editable group of the menu config (same JSON fields as the config). */
@Environment(EnvType.CLIENT)
class EGroup {
    /**
     * Gson builds these through the no-arg constructor, so a field missing from the JSON keeps its
     * default.
     */
    var id = ""
    var label = ""
    /** "group", "homes", "teleport", "pay", "gts" or "skin". */
    var type = "group"
    var sortOrder = 0
    var icon = ""
    var iconCustomModelData = 0
    var image = ""
    var imageUrl = ""
    var commands: MutableList<String> = ArrayList()
    var subGroups: MutableList<EGroup> = ArrayList()
    var buttons: MutableList<EButton> = ArrayList()
}

/** An editable button of a group folder. */
@Environment(EnvType.CLIENT)
class EButton {
    var id = ""
    var label = ""
    var tooltip = ""
    var sortOrder = 0
    var icon = ""
    var iconCustomModelData = 0
    var image = ""
    var imageUrl = ""
    var commands: MutableList<String> = ArrayList()
}

/** The card the card editor works on. */
@Environment(EnvType.CLIENT)
sealed class CardRef

/**
 * The refs hold the tree's own objects, so edits through them change the tree.
 */
@Environment(EnvType.CLIENT)
class GroupRef(val group: EGroup) : CardRef()

@Environment(EnvType.CLIENT)
class ButtonRef(val button: EButton) : CardRef()

/** Menu config JSON (a list of groups) to and from the editor's tree. */
@Environment(EnvType.CLIENT)
object EditorModel {
    private val gson = Gson()

    /**
     * Gson answers null for empty or blank input, which gives an empty list.
     */
    fun parse(json: String): MutableList<EGroup> =
        gson.fromJson(json, Array<EGroup>::class.java)?.toMutableList() ?: ArrayList()

    /**
     * Writes every field, defaults included, in the same shape parse reads.
     */
    fun toJson(roots: List<EGroup>): String = gson.toJson(roots)
}
