/*
 * A client-only screen for setting or clearing the reward at one level of the free or premium
 * track. The admin picks one of four reward types and fills the fields for that type. The screen
 * then sends a set_reward or clear_reward admin action, carrying a Gson-built JSON map, and
 * returns to the parent screen. Init lays out the fields and button rectangles, and refresh adapts
 * them to the current type. Rendering draws from the same rectangles that the click handler
 * hit-tests, so the drawn buttons and their click areas always match.
 */
package dev.dralavex.client.screens

import com.google.gson.Gson
import dev.dralavex.network.AdminActionPayload
import dev.dralavex.network.ClosePassPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437
import net.minecraft.class_7225
import net.minecraft.class_7923

/**
 * The level and the premium flag identify which reward is edited; parent is the screen reopened
 * after Set, Clear or Back.
 */
@Environment(EnvType.CLIENT)
class RewardEditScreen(
    private val level: Int,
    private val premium: Boolean,
    private val parent: class_437
) : class_437(class_2561.method_43470("Edit Reward")) {

    private val gson: Gson = Gson()
    /**
     * Derived on each read, so both set and clear messages carry "premium" or "free" to match the
     * flag.
     */
    private val track: String get() = if (premium) "premium" else "free"

    // Reward types
    private val types = listOf("ITEM", "POKEMON", "MONEY", "COMMAND")
    /**
     * Indexes types and starts at ITEM; the type button cycles it, so from COMMAND (3) it wraps to
     * (3 + 1) % 4 = 0, which is ITEM.
     */
    private var typeIdx = 0

    // POKEMON toggles
    private var shiny = false
    /**
     * Refresh does not reset these toggles, so they keep their values across type changes, but
     * doSet reads them only for POKEMON.
     */
    private var unbreed = false
    private var alpha = false

    private val panelW = 310
    private val panelH = 184
    private var panelX = 0
    private var panelY = 0

    private lateinit var f1: class_342 // primary (species / command / amount)
    private lateinit var f2: class_342 // pokemon level
    private lateinit var f3: class_342 // pokemon min iv

    /**
     * Each array holds x, y, width and height; the zero arrays are replaced in init before any
     * drawing or hit-testing uses them.
     */
    private var typeBtn = IntArray(4)
    private var shinyBtn = IntArray(4)
    private var unbreedBtn = IntArray(4)
    private var alphaBtn = IntArray(4)
    private var setBtn = IntArray(4)
    private var clearBtn = IntArray(4)
    private var backBtn = IntArray(4)

    /**
     * Labels for the three fields, set by refresh; a blank label is skipped by renderLabel.
     */
    private var l1 = ""; private var l2 = ""; private var l3 = ""
    private var error = ""

    /**
     * Centers the panel on each call; for example, an 854-wide screen gives panelX = (854 - 310) /
     * 2 = 272, with the field column at 362.
     */
    override fun method_25426() {
        panelX = (this.field_22789 - panelW) / 2
        panelY = (this.field_22790 - panelH) / 2
        val x = panelX + 90

        typeBtn = intArrayOf(x, panelY + 32, 110, 18)

        f1 = mk(x, panelY + 60, 190)
        f2 = mk(x, panelY + 84, 70)
        f3 = mk(x, panelY + 108, 50)

        // small toggles to the right of the POKEMON fields
        shinyBtn = intArrayOf(x + 80, panelY + 83, 70, 16)
        unbreedBtn = intArrayOf(x + 80, panelY + 107, 70, 16)
        alphaBtn = intArrayOf(x + 80, panelY + 131, 70, 16)

        setBtn = intArrayOf(panelX + 16, panelY + panelH - 28, 120, 20)
        clearBtn = intArrayOf(panelX + 142, panelY + panelH - 28, 64, 20)
        backBtn = intArrayOf(panelX + panelW - 16 - 54, panelY + panelH - 28, 54, 20)

        // Must run after mk has created f1 to f3, because refresh writes to the lateinit fields.
        refresh()
    }

    /**
     * Builds a 14-pixel-high text field that accepts up to 256 characters and registers it as a
     * child, so super's render and input handling reach it.
     */
    private fun mk(x: Int, y: Int, w: Int): class_342 {
        val f = class_342(this.field_22793, x, y, w, 14, class_2561.method_43470(""))
        f.method_1880(256)
        this.method_37063(f)
        return f
    }

    private fun refresh() {
        // Switching type wipes all typed text and any error; only f1 stays visible unless the
        // POKEMON case re-enables f2 and f3.
        f1.method_1852(""); f2.method_1852(""); f3.method_1852("")
        error = ""
        f1.field_22764 = true; f2.field_22764 = false; f3.field_22764 = false
        when (types[typeIdx]) {
            "ITEM" -> {
                l1 = "Amount"; l2 = ""; l3 = ""
                f1.method_47404(class_2561.method_43470("e.g. 1"))
            }
            "MONEY" -> {
                l1 = "Amount"; l2 = ""; l3 = ""
                f1.method_47404(class_2561.method_43470("e.g. 1000"))
            }
            "POKEMON" -> {
                l1 = "Species"; l2 = "Level"; l3 = "Min IV"
                f2.field_22764 = true; f3.field_22764 = true
                f1.method_47404(class_2561.method_43470("froakie"))
                f2.method_47404(class_2561.method_43470("50"))
                f3.method_47404(class_2561.method_43470("0-6"))
            }
            "COMMAND" -> {
                l1 = "Command"; l2 = ""; l3 = ""
                f1.method_47404(class_2561.method_43470("give %player% ..."))
            }
        }
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        Ui.panel(context, panelX, panelY, panelW, panelH)
        val tr = this.field_22793

        val head = "§6§lLevel ${level} §7· " + (if (premium) "§6PREMIUM" else "§bFREE")
        context.method_27535(tr, Ui.colorize(head), panelX + 16, panelY + 12, 0xFFFFFF)

        context.method_27535(tr, Ui.colorize("§7Type"), panelX + 16, panelY + 37, 0xFFFFFF)
        Ui.button(context, tr, typeBtn[0], typeBtn[1], typeBtn[2], typeBtn[3], "§f" + types[typeIdx], mouseX, mouseY)

        renderLabel(context, tr, l1, panelY + 63)
        // The labels follow the visibility flags set by refresh, so a label is drawn only when its
        // field is shown.
        if (f2.field_22764) renderLabel(context, tr, l2, panelY + 87)
        if (f3.field_22764) renderLabel(context, tr, l3, panelY + 111)

        // The toggles are drawn only for POKEMON, and the click handler checks the same condition,
        // so hidden toggles cannot be clicked.
        if (types[typeIdx] == "POKEMON") {
            Ui.button(context, tr, shinyBtn[0], shinyBtn[1], shinyBtn[2], shinyBtn[3],
                if (shiny) "§bShiny ✔" else "§7Shiny ✘", mouseX, mouseY, if (shiny) 0xCC7A38C6.toInt() else 0xAA22324E.toInt())
            Ui.button(context, tr, unbreedBtn[0], unbreedBtn[1], unbreedBtn[2], unbreedBtn[3],
                if (unbreed) "§dUnbreed ✔" else "§7Unbreed ✘", mouseX, mouseY, if (unbreed) 0xCC7A38C6.toInt() else 0xAA22324E.toInt())
            Ui.button(context, tr, alphaBtn[0], alphaBtn[1], alphaBtn[2], alphaBtn[3],
                if (alpha) "§dAlpha ✔" else "§7Alpha ✘", mouseX, mouseY, if (alpha) 0xCC7A38C6.toInt() else 0xAA22324E.toInt())
        }

        if (types[typeIdx] == "ITEM") {
            context.method_27535(tr, Ui.colorize("§8(hold the item in your hand)"), panelX + 16, panelY + 86, 0xFFFFFF)
        }

        if (error.isNotBlank()) {
            context.method_27535(tr, Ui.colorize(error), panelX + 16, panelY + panelH - 46, 0xFFFFFF)
        }

        val setLabel = if (types[typeIdx] == "ITEM") "§aSet from Hand" else "§aSet"
        Ui.button(context, tr, setBtn[0], setBtn[1], setBtn[2], setBtn[3], setLabel, mouseX, mouseY, 0xCC1EA64C.toInt())
        Ui.button(context, tr, clearBtn[0], clearBtn[1], clearBtn[2], clearBtn[3], "§cClear", mouseX, mouseY)
        Ui.button(context, tr, backBtn[0], backBtn[1], backBtn[2], backBtn[3], "§7Back", mouseX, mouseY)

        // Super draws the registered text fields last, so they appear on top of the panel.
        super.method_25394(context, mouseX, mouseY, delta)
    }

    private fun renderLabel(context: class_332, tr: class_327, text: String, y: Int) {
        if (text.isNotBlank()) context.method_27535(tr, Ui.colorize("§7$text"), panelX + 16, y, 0xFFFFFF)
    }

    /**
     * Bounds are inclusive: a button at x 100 with width 110 accepts mouseX from 100 to 210. Any
     * hit plays the click sound before the caller acts.
     */
    private fun hitButton(mouseX: Double, mouseY: Double, b: IntArray): Boolean =
        (mouseX >= b[0] && mouseX <= b[0] + b[2] && mouseY >= b[1] && mouseY <= b[1] + b[3]).also {
            if (it) PassSounds.click()
        }

    private fun send(action: String, map: Map<String, Any?>) {
        val json = gson.toJson(map)
        ClientPlayNetworking.send(AdminActionPayload(action, json))
    }

    /**
     * Starts from level, track and type and adds the keys for the chosen type. On an ITEM error it
     * sets the message and returns, so nothing is sent and the screen stays open.
     */
    private fun doSet() {
        val type = types[typeIdx]
        val base = mutableMapOf<String, Any?>("level" to level, "track" to track, "type" to type)
        when (type) {
            "ITEM" -> {
                val stack = this.field_22787?.field_1724?.method_6047()
                if (stack == null || stack.method_7960()) { error = "§cYou must hold an item in hand"; return }
                val rm = this.field_22787?.field_1687?.method_30349()
                // The stack is serialized with the world's registry lookup; with no world, or on
                // any exception, the result is empty and is reported as unreadable.
                val nbt = if (rm != null) try { stack.method_57358(rm as class_7225.class_7874).toString() } catch (e: Exception) { "" } else ""
                if (nbt.isBlank()) { error = "§cCould not read held item"; return }
                base["itemNbt"] = nbt
                base["itemId"] = class_7923.field_41178.method_10221(stack.method_7909()).toString()
                base["display"] = stack.method_7964().string
                // A non-numeric amount falls back to 1.
                base["amount"] = f1.method_1882().trim().toIntOrNull() ?: 1
            }
            "MONEY" -> {
                // MONEY is parsed as a Long and falls back to 0 when not numeric.
                base["amount"] = f1.method_1882().trim().toLongOrNull() ?: 0L
            }
            "POKEMON" -> {
                val species = f1.method_1882().trim()
                // A blank species returns silently, with no error message and nothing sent.
                if (species.isBlank()) return
                val lvl = f2.method_1882().trim().toIntOrNull() ?: 50
                // For example, species "froakie" with an empty level field and shiny on gives
                // "froakie level=50 shiny=true"; unbreed and alpha go as separate keys.
                var props = "$species level=$lvl"
                if (shiny) props += " shiny=true"
                base["properties"] = props
                // The value is not range-checked here; anything non-numeric becomes 0.
                base["minPerfectIv"] = f3.method_1882().trim().toIntOrNull() ?: 0
                base["unbreed"] = unbreed
                base["alpha"] = alpha
            }
            "COMMAND" -> {
                // An empty command is still sent.
                base["command"] = f1.method_1882().trim()
            }
        }
        send("set_reward", base)
        field_22787?.method_1507(parent)
    }

    /**
     * Only the left button is handled, and checks run in order. The toggles sit in the field
     * column's right side, and the Set, Clear and Back row lies below the fields, so at most one
     * rectangle matches.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            if (hitButton(mouseX, mouseY, typeBtn)) { typeIdx = (typeIdx + 1) % types.size; refresh(); return true }
            if (types[typeIdx] == "POKEMON" && hitButton(mouseX, mouseY, shinyBtn)) { shiny = !shiny; return true }
            if (types[typeIdx] == "POKEMON" && hitButton(mouseX, mouseY, unbreedBtn)) { unbreed = !unbreed; return true }
            if (types[typeIdx] == "POKEMON" && hitButton(mouseX, mouseY, alphaBtn)) { alpha = !alpha; return true }
            if (hitButton(mouseX, mouseY, setBtn)) { doSet(); return true }
            if (hitButton(mouseX, mouseY, clearBtn)) {
                // Clearing needs only level and track; the type and field contents are ignored.
                send("clear_reward", mapOf("level" to level, "track" to track))
                field_22787?.method_1507(parent); return true
            }
            if (hitButton(mouseX, mouseY, backBtn)) { field_22787?.method_1507(parent); return true }
        }
        // Unmatched clicks go to super so the text fields can take focus.
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * This runs when the screen is closed, for example with Escape. It plays the close sound and
     * sends ClosePassPayload; Set, Clear and Back switch to parent through method_1507 instead.
     */
    override fun method_25419() {
        PassSounds.closeMenu()
        ClientPlayNetworking.send(ClosePassPayload())
        super.method_25419()
    }

    /**
     * Returning false keeps the game from pausing while this screen is open.
     */
    override fun method_25421(): Boolean = false
}
