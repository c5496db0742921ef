/*
 * Loads the card's values into text fields when the screen is built, then lays out and draws the
 * rows each frame, and writes the fields back into the same group or button object only when Save
 * is clicked. Each render clears and refills the list of clickable button rectangles, and clicks
 * are matched against that list, so a click only reaches buttons the last frame drew. The icon and
 * image pickers are given this screen and a callback that fills the matching field. Group cards
 * get an extra type row that cycles through the group types.
 */
package dev.melrito.client

import dev.gardaren.client.TField
import dev.melrito.config.GroupType
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

/**
 * Edits one card of the menu editor: id, label, type (groups) or tooltip (buttons), commands,
 * icon (with the icon picker), custom model data, server image (with the image picker) and image URL.
 * Save writes the fields into the card and returns to [parent]; Cancel and Escape drop them.
 */
@Environment(EnvType.CLIENT)
class MenuCardEditScreen(private val parent: MenuEditScreen, private val ref: CardRef) :
    class_437(class_2561.method_43470("Edit Card")), UiAutoScale {

    /**
     * Asks the auto-scale for the panel plus an 8 px margin on each side: 316 x 246.
     */
    override fun uiNeedW() = pw + 16
    override fun uiNeedH() = ph + 16

    private val pw = 300
    private val ph = 230
    /**
     * Recomputed on every read, so the centred panel follows window resizes.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2
    /**
     * The field column starts 86 px into the panel, after the row labels, and fw = 300 - 96 = 204
     * leaves a 10 px right margin.
     */
    private val fx get() = px + 86
    private val fw = pw - 96

    private val idField = TField(0, 0, fw, 15, "id", 48)
    private val labelField = TField(0, 0, fw, 15, "Label", 64)
    private val tooltipField = TField(0, 0, fw, 15, "Tooltip", 128)
    private val commandsField = TField(0, 0, fw, 15, "command; command", 512)
    /**
     * Icon and image are 44 px narrower, leaving room for the 40 px Pick button at fx + fw - 40
     * plus a 4 px gap.
     */
    private val iconField = TField(0, 0, fw - 44, 15, "minecraft:chest", 64)
    private val modelField = TField(0, 0, fw, 15, "0", 9)
    private val imageField = TField(0, 0, fw - 44, 15, "image.png", 128)
    private val urlField = TField(0, 0, fw, 15, "https://...", 512)
    /**
     * Only matters for group cards; init overwrites it with the group's own type.
     */
    private var type = "group"

    /** Text rows top to bottom; a group shows its type row after the label instead of a tooltip. */
    private val rows: List<Pair<String, TField>> = listOfNotNull(
        "ID" to idField, "Label" to labelField, if (ref is ButtonRef) "Tooltip" to tooltipField else null,
        "Commands" to commandsField, "Icon" to iconField, "Model data" to modelField,
        "Image" to imageField, "Image URL" to urlField,
    )
    private val fields = rows.map { it.second }

    @Environment(EnvType.CLIENT)
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
    /**
     * Rebuilt by every render, so the rectangles always match the current layout.
     */
    private val hits = ArrayList<Hit>()

    init {
        when (ref) {
            is GroupRef -> ref.group.let {
                fill(it.id, it.label, it.commands, it.icon, it.iconCustomModelData, it.image, it.imageUrl)
                type = it.type
            }
            is ButtonRef -> ref.button.let {
                fill(it.id, it.label, it.commands, it.icon, it.iconCustomModelData, it.image, it.imageUrl)
                tooltipField.text = it.tooltip
            }
        }
    }

    /**
     * A model value of 0 or less shows as an empty field, and save turns an empty field back into
     * 0, so an unset value is kept as it was.
     */
    private fun fill(id: String, label: String, commands: List<String>, icon: String, model: Int, image: String, url: String) {
        idField.text = id; labelField.text = label; commandsField.text = commands.joinToString("; ")
        iconField.text = icon; modelField.text = if (model > 0) model.toString() else ""
        imageField.text = image; urlField.text = url
    }

    private fun save() {
        // Example: "say hi; ; tp  " becomes ["say hi", "tp"], because parts are trimmed and empty
        // ones dropped.
        val commands = commandsField.text.split(';').map { it.trim() }.filter { it.isNotEmpty() }.toMutableList()
        // Text that is not an integer, including an empty field, saves as 0.
        val model = modelField.text.trim().toIntOrNull() ?: 0
        when (ref) {
            is GroupRef -> ref.group.also {
                // Label and tooltip keep their spaces; id, icon, image and URL are trimmed.
                it.id = idField.text.trim(); it.label = labelField.text; it.type = type; it.commands = commands
                it.icon = iconField.text.trim(); it.iconCustomModelData = model
                it.image = imageField.text.trim(); it.imageUrl = urlField.text.trim()
            }
            is ButtonRef -> ref.button.also {
                it.id = idField.text.trim(); it.label = labelField.text; it.tooltip = tooltipField.text; it.commands = commands
                it.icon = iconField.text.trim(); it.iconCustomModelData = model
                it.image = imageField.text.trim(); it.imageUrl = urlField.text.trim()
            }
        }
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        hits.clear()
        val tr = field_22793
        GameUi.panel(ctx, px, py, pw, ph)
        GameUi.title(ctx, tr, if (ref is GroupRef) "EDIT GROUP" else "EDIT BUTTON", px + pw / 2, py + 8)

        // Rows start 28 px below the panel top, under the title, and step 20 px. Both card kinds
        // have eight rows, so the last row starts at py + 168, above the buttons at py + 204.
        var y = py + 28
        for ((label, f) in rows) {
            ctx.method_51433(tr, label, px + 10, y + 4, 0xC8C8CC, false)
            // Fields get their position during render, so their click areas follow the latest
            // layout.
            f.x = fx; f.y = y
            f.render(ctx, tr)
            if (f === iconField) button(ctx, fx + fw - 40, y, 40, "Pick", GameUi.Style.SECONDARY, mouseX, mouseY) {
                class_310.method_1551().method_1507(MenuIconPickScreen(this) { iconField.text = it })
            }
            if (f === imageField) button(ctx, fx + fw - 40, y, 40, "Pick", GameUi.Style.SECONDARY, mouseX, mouseY) {
                class_310.method_1551().method_1507(MenuImagePickScreen(this) { imageField.text = it })
            }
            y += 20
            if (f === labelField && ref is GroupRef) {
                ctx.method_51433(tr, "Type", px + 10, y + 4, 0xC8C8CC, false)
                // Each click moves to the next type: group → homes → teleport → ...
                button(ctx, fx, y, fw, type, GameUi.Style.SECONDARY, mouseX, mouseY) {
                    // An unknown type gives index -1, so the next click picks the first type.
                    val i = TYPES.indexOfFirst { it.equals(type, ignoreCase = true) }
                    type = TYPES[(i + 1) % TYPES.size]
                }
                y += 20
            }
        }

        // Save sits 10 px from the right edge and Cancel 6 px to its left, both 26 px above the
        // panel bottom.
        val by = py + ph - 26
        button(ctx, px + pw - 10 - 70, by, 70, "Save", GameUi.Style.SUCCESS, mouseX, mouseY) {
            save(); class_310.method_1551().method_1507(parent)
        }
        button(ctx, px + pw - 10 - 146, by, 70, "Cancel", GameUi.Style.SECONDARY, mouseX, mouseY) { method_25419() }
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    private fun button(ctx: class_332, x: Int, y: Int, w: Int, label: String, style: GameUi.Style, mx: Int, my: Int, act: () -> Unit) {
        GameUi.button(ctx, field_22793, x, y, w, 15, label, style, mx, my)
        hits.add(Hit(x, y, w, 15, act))
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // A click focuses the field under it and unfocuses the others.
            fields.forEach { it.click(mouseX, mouseY) }
            // The fields see the click before the buttons. The first rectangle under the cursor
            // runs its action and ends the click.
            for (h in hits) if (mouseX >= h.x && mouseX < h.x + h.w && mouseY >= h.y && mouseY < h.y + h.h) {
                MenuSounds.click(); h.action(); return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * any stops at the first field that accepts the character.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean =
        fields.any { it.charTyped(chr) } || super.method_25400(chr, modifiers)

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape is checked before the fields, so it always closes, and it does so without saving.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        return fields.any { it.keyPressed(keyCode) } || super.method_25404(keyCode, scanCode, modifiers)
    }

    /** Closing returns to the editor without saving. */
    override fun method_25419() { class_310.method_1551().method_1507(parent) }

    /**
     * The game is not paused while this screen is open.
     */
    override fun method_25421() = false

    private companion object {
        /**
         * Lower-case group type names in declaration order; the type button steps through this
         * list.
         */
        val TYPES = GroupType.entries.map { it.name.lowercase() }
    }
}
