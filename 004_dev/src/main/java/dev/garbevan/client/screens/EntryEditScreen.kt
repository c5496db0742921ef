/*
 * A modal panel that edits one reward entry in place, found in ClientGacha.config by gacha index
 * and pool index. Each read goes back through entry(), so edits write straight into the shared
 * config, and a missing entry closes the panel. method_25426 creates the text fields once and then
 * lays them out by their position in `made`. Left clicks go first to the fields, then to the IV,
 * delete and back buttons. Delete and back both return to the parent screen.
 */
package dev.garbevan.client.screens

import dev.ixvonor.ui.HFields
import dev.ixvonor.ui.HTextField
import dev.garbevan.client.ClientGacha
import dev.garbevan.config.RewardEntry
import dev.melrito.client.GameUi

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * The entry is held only as two indices, so removing or reordering pool items changes which entry
 * these indices resolve to.
 */
@Environment(EnvType.CLIENT)
class EntryEditScreen(
    private val parent: class_437,
    private val gachaIdx: Int,
    private val entryIdx: Int
) : class_437(class_2561.method_43470("Entry")) {

    private val panelW = 300
    private val panelH = 190
    /**
     * Panel origin; it stays 0 until method_25426 centres the panel.
     */
    private var px = 0
    private var py = 0

    private val fields = HFields()
    /**
     * Doubles as the marker that the fields have already been created.
     */
    private var chanceF: HTextField? = null

    /**
     * Four-int button rectangles, all zero until method_25426 fills them from the panel origin.
     */
    private var bIvMinus = IntArray(4); private var bIvPlus = IntArray(4)
    private var bDelete  = IntArray(4); private var bBack   = IntArray(4)

    /**
     * getOrNull makes an out-of-range gacha or entry index yield null instead of throwing.
     */
    private fun entry(): RewardEntry? =
        ClientGacha.config.gachas.getOrNull(gachaIdx)?.pool?.getOrNull(entryIdx)

    override fun method_25421() = false

    override fun method_25426() {
        val e = entry() ?: run { method_25419(); return }
        // For example, a width of 500 gives px = (500 - 300) / 2 = 100.
        px = (field_22789 - panelW) / 2; py = (field_22790 - panelH) / 2

        // Fields are created once; later calls only reposition them.
        if (chanceF == null) {
            // Blank or unparsable text stores -1.0, which shows as empty with the "auto"
            // placeholder. Numbers are clamped, so "150" becomes 100.0. A negative stored chance
            // starts the field empty.
            chanceF = field(0,0,0,12, if (e.chance >= 0) fmt(e.chance) else "") { s ->
                entry()?.chance = if (s.isBlank()) -1.0 else s.toDoubleOrNull()?.coerceIn(0.0,100.0) ?: -1.0
            }.apply { placeholder = "auto" }

            // The entry type fixes which fields exist and their creation order: chance, shiny,
            // alpha, or chance, count.
            if (e.type == "pokemon") {
                // Unlike chance, unparsable text here leaves the stored value unchanged.
                field(0,0,0,12, fmt(e.shinyChance)) { s -> s.toDoubleOrNull()?.let { entry()?.shinyChance = it.coerceIn(0.0,100.0) } }
                field(0,0,0,12, fmt(e.alphaChance)) { s -> s.toDoubleOrNull()?.let { entry()?.alphaChance = it.coerceIn(0.0,100.0) } }
            } else {
                // Four digits at most and no dot. Values clamp to 1..6400, so "0" stores 1.
                field(0,0,0,4, e.count.toString(), dot = false) { s -> s.toIntOrNull()?.let { entry()?.count = it.coerceIn(1,6400) } }
            }
        }

        // Layout indexes fields by creation order, so this branch must match the branches that
        // create them.
        val fs = allFields()
        var idx = 0
        fs[idx++].x = px+16; fs[idx-1].y = py+44; fs[idx-1].w = panelW-32  // chance
        if (e.type=="pokemon") {
            // Right-aligned: px + 300 - 16 - 120 = px + 164.
            fs[idx++].x = px+panelW-16-120; fs[idx-1].y = py+92; fs[idx-1].w = 120   // shiny
            fs[idx++].x = px+panelW-16-120; fs[idx-1].y = py+132; fs[idx-1].w = 120  // alpha
        } else {
            fs[idx++].x = px+16; fs[idx-1].y = py+92; fs[idx-1].w = 120   // count
        }

        // The IV value is drawn between these two buttons, in the 40-wide gap starting at px+36.
        bIvMinus = intArrayOf(px+16,          py+92, 20, 18)
        bIvPlus  = intArrayOf(px+16+60,       py+92, 20, 18)
        // The bottom row sits at py + 164.
        bDelete  = intArrayOf(px+16,          py+panelH-26, 90, 18)
        bBack    = intArrayOf(px+panelW-16-70,py+panelH-26, 70, 18)
    }

    private fun allFields(): List<HTextField> = made

    private val made = mutableListOf<HTextField>()

    private fun field(x: Int, y: Int, w: Int, max: Int, initial: String,
                      digits: Boolean = true, dot: Boolean = true, onChange: (String) -> Unit): HTextField {
        val f = HTextField(x, y, w, 16, "", max, digits, dot, false)
        f.setValue(initial)
        fields.add(f, onChange)
        made.add(f)
        return f
    }

    override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        method_25420(c, mouseX, mouseY, partialTick)
        Ui.panel(c, px, py, panelW, panelH)
        // The entry is looked up again every frame, so a vanished entry closes the panel on the
        // next draw.
        val e = entry() ?: run { method_25419(); return }
        val title = if (e.type=="pokemon") "EDIT REWARD — ${e.species.uppercase()}" else "EDIT REWARD — ITEM"
        GameUi.title(c, field_22793, title, px+panelW/2, py+8)

        c.method_51439(field_22793, Ui.colorize("§7Chance % §8(เว้นว่าง = auto แบ่งให้ครบ 100)"), px+16, py+32, 0xAAAAAA, false)
        if (e.type=="pokemon") {
            c.method_51439(field_22793, Ui.colorize("§7Min Perfect IV"), px+16, py+78, 0xAAAAAA, false)
            Ui.button(c, field_22793, bIvMinus, "§c−", mouseX, mouseY)
            GameUi.centerText(c, field_22793, "${e.minPerfectIv}", px+16+20, py+92, 40, 18, 0xFFFFFF)
            Ui.button(c, field_22793, bIvPlus, "§a+", mouseX, mouseY)
            c.method_51439(field_22793, Ui.colorize("§7Shiny % §8(เต็ม 100)"), px+panelW-16-120, py+78, 0xAAAAAA, false)
            c.method_51439(field_22793, Ui.colorize("§7Alpha % §8(เต็ม 100)"), px+panelW-16-120, py+118, 0xAAAAAA, false)
        } else {
            c.method_51439(field_22793, Ui.colorize("§7Count §8(จำนวนไอเทม)"), px+16, py+78, 0xAAAAAA, false)
        }

        fields.render(c, field_22793)
        Ui.button(c, field_22793, bDelete, "§cDelete", mouseX, mouseY, 0xCC5A1A1A.toInt())
        Ui.button(c, field_22793, bBack, "§7‹ Back", mouseX, mouseY)
        super.method_25394(c, mouseX, mouseY, partialTick)
    }

    /**
     * Whole values drop the decimal: 25.0 gives "25", and 2.5 stays "2.5".
     */
    private fun fmt(w: Double) = if (w == w.toLong().toDouble()) w.toLong().toString() else w.toString()

    override fun method_25402(mx: Double, my: Double, btn: Int): Boolean {
        if (btn==0) {
            // Text fields get the first claim on a left click, ahead of the buttons.
            if (fields.click(mx,my)) return true
            val e = entry() ?: return super.method_25402(mx,my,btn)
            if (e.type=="pokemon") {
                // IV is clamped to 0..6, so minus at 0 and plus at 6 do nothing.
                if (Ui.hit(bIvMinus,mx,my)) { e.minPerfectIv=(e.minPerfectIv-1).coerceIn(0,6); return true }
                if (Ui.hit(bIvPlus, mx,my)) { e.minPerfectIv=(e.minPerfectIv+1).coerceIn(0,6); return true }
            }
            if (Ui.hit(bDelete,mx,my)) {
                // entry() was non-null just above, so entryIdx is in range for this removal.
                ClientGacha.config.gachas.getOrNull(gachaIdx)?.pool?.removeAt(entryIdx)
                field_22787?.method_1507(parent); return true
            }
            if (Ui.hit(bBack,mx,my)) { field_22787?.method_1507(parent); return true }
        }
        return super.method_25402(mx,my,btn)
    }

    /**
     * Typed characters reach super only when no field consumes them.
     */
    override fun method_25400(c: Char, mods: Int) = fields.charTyped(c) || super.method_25400(c, mods)

    override fun method_25404(keyCode: Int, scan: Int, mods: Int): Boolean {
        if (fields.keyPressed(keyCode, class_437.method_25442())) return true
        return super.method_25404(keyCode,scan,mods)
    }
}
