/*
 * Builds one random-pool quest from two cycling buttons (category and quest type) and three text
 * boxes. It sends the quest to the server as an add_random_quest admin action with a JSON body,
 * then returns to the parent without waiting for a reply. Init lays out all widgets and button
 * rectangles, and render and the click handler read those rectangles. The chosen indexes are
 * fields, so choices survive a re-init.
 */
package dev.dralavex.client.screens

import com.google.gson.Gson
import dev.dralavex.network.AdminActionPayload
import dev.dralavex.network.ClosePassPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

/** Adds a quest to the daily or weekly random pool (listed as [R·Daily]/[R·Weekly] in AdminQuestScreen). */
@Environment(EnvType.CLIENT)
class AdminRandomQuestScreen(private val parent: class_437) : class_437(class_2561.method_43470("Add Random Quest")) {

    private val gson = Gson()
    private val cats = listOf("DAILY", "WEEKLY")
    private val types = listOf("CATCH", "DEFEAT", "CRAFT_BALL", "HATCH", "LOGIN", "RANK", "BOUNTY")
    private var catIdx = 0
    private var typeIdx = 0

    private val panelW = 380
    private val panelH = 140
    private var panelX = 0; private var panelY = 0
    private var sx = 0

    /**
     * Assigned in init; render does not touch them, and only the Add click reads them.
     */
    private lateinit var targetF: class_342
    private lateinit var amountF: class_342
    private lateinit var xpF: class_342
    /**
     * Each holds x, y, width and height, filled in by init.
     */
    private var catBtn = IntArray(4); private var typeBtn = IntArray(4)
    private var addBtn = IntArray(4); private var backBtn = IntArray(4)

    private fun mk(x: Int, y: Int, w: Int, ph: String): class_342 {
        val t = class_342(field_22793, x, y, w, 14, class_2561.method_43470(""))
        t.method_1880(64)
        // The placeholder shows while the box is empty.
        t.method_47404(class_2561.method_43470(ph))
        method_37063(t); return t
    }

    override fun method_25426() {
        panelX = (field_22789 - panelW) / 2; panelY = (field_22790 - panelH) / 2
        sx = panelX + 14
        catBtn = intArrayOf(sx, panelY + 30, 120, 18)
        typeBtn = intArrayOf(sx + 126, panelY + 30, 100, 18)
        targetF = mk(sx, panelY + 56, 220, "target (blank=any)")
        amountF = mk(sx, panelY + 80, 50, "amount")
        xpF = mk(sx + 56, panelY + 80, 60, "xp")
        // The Add button shares the row of the amount and xp boxes, one pixel higher. Back sits in
        // the bottom right, at panelX + 306, panelY + 114.
        addBtn = intArrayOf(sx + 126, panelY + 79, 100, 18)
        backBtn = intArrayOf(panelX + panelW - 14 - 60, panelY + panelH - 26, 60, 18)
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        Ui.panel(context, panelX, panelY, panelW, panelH)
        context.method_27535(field_22793, Ui.colorize("§d§lAdd Random Quest"), sx, panelY + 12, 0xFFFFFF)
        Ui.button(context, field_22793, catBtn[0], catBtn[1], catBtn[2], catBtn[3], "§f${cats[catIdx]}", mouseX, mouseY)
        Ui.button(context, field_22793, typeBtn[0], typeBtn[1], typeBtn[2], typeBtn[3], "§f${types[typeIdx]}", mouseX, mouseY)
        Ui.button(context, field_22793, addBtn[0], addBtn[1], addBtn[2], addBtn[3], "§aAdd Quest", mouseX, mouseY)
        Ui.button(context, field_22793, backBtn[0], backBtn[1], backBtn[2], backBtn[3], "§7Back", mouseX, mouseY)
        super.method_25394(context, mouseX, mouseY, delta)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // Clicking cycles with wrap-around: from BOUNTY at index 6, (6 + 1) % 7 gives 0, which
            // is CATCH.
            if (isHit(mouseX, mouseY, catBtn)) { catIdx = (catIdx + 1) % cats.size; return true }
            if (isHit(mouseX, mouseY, typeBtn)) { typeIdx = (typeIdx + 1) % types.size; return true }
            // A blank target is sent as an empty string after trimming. Amount or xp text such as
            // "12x" fails toIntOrNull and falls back, while a negative number is sent as typed.
            if (isHit(mouseX, mouseY, addBtn)) {
                // Same fallbacks as a custom quest: amount 1, xp 100.
                ClientPlayNetworking.send(AdminActionPayload("add_random_quest", gson.toJson(mapOf(
                    "category" to cats[catIdx], "type" to types[typeIdx], "target" to targetF.method_1882().trim(),
                    "amount" to (amountF.method_1882().toIntOrNull() ?: 1), "xp" to (xpF.method_1882().toIntOrNull() ?: 100)))))
                // Returns to the parent right after sending, with no check of the result.
                field_22787?.method_1507(parent); return true
            }
            if (isHit(mouseX, mouseY, backBtn)) { field_22787?.method_1507(parent); return true }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Closing this screen itself plays the close sound and tells the server the pass was closed;
     * Add and Back switch screens instead.
     */
    override fun method_25419() { PassSounds.closeMenu(); ClientPlayNetworking.send(ClosePassPayload()); super.method_25419() }
    override fun method_25421() = false

    /**
     * Edges count as inside. A hit also plays the click sound, so only the first matching check in
     * the click handler makes a sound.
     */
    private fun isHit(mx: Double, my: Double, b: IntArray) =
        (mx >= b[0] && mx <= b[0] + b[2] && my >= b[1] && my <= b[1] + b[3]).also { if (it) PassSounds.click() }
}
