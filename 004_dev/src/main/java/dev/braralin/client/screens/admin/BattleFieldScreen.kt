/*
 * Draws an admin panel that lists the arenas in ClientRankState.adminArenas, shows a creation
 * block while ClientRankState.adminPendingArena is non-null, and turns clicks into
 * AdminRequestPayload requests sent through ClientPlayNetworking. Rendering and input share state:
 * each frame recomputes the hover flags and hovDeleteIndex, and the click handler acts on what the
 * last frame stored. The screen only reads the arena data and never writes it, so list and pending
 * changes show up only once ClientRankState itself changes. Scroll, drag and release events go to
 * the GridScroller before the default handlers.
 */
package dev.braralin.client.screens.admin

import dev.braralin.client.ClientRankState
import dev.braralin.client.screens.RankScreen
import dev.braralin.network.AdminRequestPayload
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_8710

/**
 * The panel size is fixed at 390 by 300. Only panelX and panelY change, and they are set only in
 * method_25426.
 */
@Environment(EnvType.CLIENT)
class BattleFieldScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Battle Field")), RankScreen {

    private val panelW = 390
    private val panelH = 300
    private var panelX = 0
    private var panelY = 0
    private val bar = GridScroller(1, 4, 42)

    private var hovAddArena    = false
    private var hovPos1        = false
    private var hovPos2        = false
    private var hovConfirm     = false
    private var hovCancel      = false
    /**
     * -1 means no Delete button is under the cursor. Otherwise it holds the arena's index in
     * adminArenas as seen during the last render.
     */
    private var hovDeleteIndex = -1

    override fun method_25426() {
        super.method_25426()
        // Centres the panel, rounding down: with field_22789 = 854, panelX = (854 - 390) / 2 =
        // 232.
        panelX = (field_22789 - panelW) / 2
        panelY = (field_22790 - panelH) / 2
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        val ui = GameUi
        ui.panel(context, panelX, panelY, panelW, panelH)
        ui.title(context, field_22793, "BATTLE FIELD MANAGEMENT", panelX + panelW / 2, panelY + 10 - 4)

        val arenas  = ClientRankState.adminArenas
        val pending = ClientRankState.adminPendingArena

        // ── Arena list ────────────────────────────────────────────────────
        val rowH  = 42
        bar.update(arenas.size)
        val listTop = panelY + 32
        val listH   = rowH * 4
        // Cleared every frame, so an index from a row that has since scrolled away cannot be
        // deleted.
        hovDeleteIndex = -1
        val inList = mouseY >= listTop && mouseY < listTop + listH
        context.method_44379(panelX + 12, listTop, panelX + panelW - 12, listTop + listH)
        // One extra row so a partially scrolled row is still drawn
        for (r in 0 until 5) {
            // bar.firstRow serves as the index of the top visible arena and bar.subPx as that
            // row's pixel shift, so cy can start above listTop.
            val i = bar.firstRow + r
            if (i >= arenas.size) break
            val arena = arenas[i]
            val cy = listTop + r * rowH - bar.subPx
            // True only when the 38-pixel row body fits inside the 168-pixel list. For example,
            // with subPx 10 the top row starts at listTop - 10, so its Delete button cannot be
            // hovered.
            val whole = cy >= listTop && cy + (rowH - 4) <= listTop + listH
            // Ids and coordinates are read as Double and truncated with toInt. A missing or
            // non-Double id is shown as 0.
            val id = (arena["id"] as? Double)?.toInt() ?: 0
            context.method_25294(panelX + 12, cy, panelX + panelW - 20, cy + rowH - 4, 0xFF1E1E22.toInt())
            context.method_25294(panelX + 12, cy, panelX + panelW - 20, cy + 1, 0xFF2C2C32.toInt())
            context.method_25303(field_22793, "\u00a7e\u0e2a\u0e19\u0e32\u0e21 #$id", panelX + 16, cy + 4, 0xFFD700)
            val p1 = arena["pos1"] as? Map<*, *>
            val p2 = arena["pos2"] as? Map<*, *>
            // A missing position map shows "?". A missing coordinate inside the map prints as
            // "null".
            val p1str = p1?.let { "${(it["x"] as? Double)?.toInt()}, ${(it["y"] as? Double)?.toInt()}, ${(it["z"] as? Double)?.toInt()}" } ?: "?"
            val p2str = p2?.let { "${(it["x"] as? Double)?.toInt()}, ${(it["y"] as? Double)?.toInt()}, ${(it["z"] as? Double)?.toInt()}" } ?: "?"
            // The dimension comes from pos1 only, keeping the text after the last colon:
            // "minecraft:the_nether" becomes "the_nether".
            val dim = p1?.get("dimension")?.toString()?.substringAfterLast(':') ?: "?"
            val m = context.method_51448(); m.method_22903(); m.method_22904((panelX + 16).toDouble(), (cy + 16).toDouble(), 0.0); m.method_22905(0.8f, 0.8f, 1f)
            context.method_25303(field_22793, "\u00a77P1: \u00a7f$p1str \u00a78($dim)", 0, 0, 0x888888)
            m.method_22909()
            m.method_22903(); m.method_22904((panelX + 16).toDouble(), (cy + 26).toDouble(), 0.0); m.method_22905(0.8f, 0.8f, 1f)
            context.method_25303(field_22793, "\u00a77P2: \u00a7f$p2str", 0, 0, 0x888888)
            m.method_22909()
            val delX = panelX + panelW - 68; val delY = cy + 10
            // The ranges are inclusive, so the hit box is 45 by 19 pixels. The row must also be
            // whole and the cursor inside the list band.
            val hovDel = whole && inList && mouseX in delX..(delX + 44) && mouseY in delY..(delY + 18)
            if (hovDel) hovDeleteIndex = i
            ui.legacyButton(context, field_22793, delX, delY, 44, 18, mouseX, mouseY, if (hovDel) 0xCC882222.toInt() else 0xCC551111.toInt(), "Delete")
        }
        context.method_44380()
        bar.render(context, panelX + panelW - 16, listTop, listH, mouseX, mouseY)
        // The pending block starts below the list, or right after the last row when there are
        // fewer than four arenas: two arenas give listTop + 84.
        var cy = listTop + minOf(arenas.size, 4) * rowH

        // ── Pending arena creation ────────────────────────────────────────
        if (pending != null) {
            context.method_25294(panelX + 12, cy, panelX + panelW - 12, cy + 60, 0x44334411)
            context.method_25294(panelX + 12, cy, panelX + panelW - 12, cy + 1, 0x44FFFF44)
            context.method_25303(field_22793, "\u00a7e\u0e2a\u0e23\u0e49\u0e32\u0e07\u0e2a\u0e19\u0e32\u0e21\u0e43\u0e2b\u0e21\u0e48...", panelX + 16, cy + 4, 0xFFDD44)

            // A position counts as set when its map exists and x is not exactly 0.0. A missing map
            // means unset, while a missing x gives null, which is not 0.0, so it counts as set.
            val p1Set = (pending["pos1"] as? Map<*, *>)?.let { (it["x"] as? Double) != 0.0 } ?: false
            val p2Set = (pending["pos2"] as? Map<*, *>)?.let { (it["x"] as? Double) != 0.0 } ?: false
            val btnW = 80
            // The buttons sit at offsets 16, 104 and 192, each 80 wide with an 8-pixel gap. Cancel
            // spans offsets 294 to 374.
            hovPos1 = mouseX in (panelX + 16)..(panelX + 16 + btnW) && mouseY in (cy + 18)..(cy + 34)
            hovPos2 = mouseX in (panelX + 104)..(panelX + 104 + btnW) && mouseY in (cy + 18)..(cy + 34)
            hovConfirm = mouseX in (panelX + 192)..(panelX + 192 + btnW) && mouseY in (cy + 18)..(cy + 34)
            hovCancel  = mouseX in (panelX + panelW - 96)..(panelX + panelW - 16) && mouseY in (cy + 18)..(cy + 34)

            drawSmallBtn(context, if (p1Set) "\u00a7aPos1 \u2713" else "\u00a7ePos1 Here", panelX + 16,  cy + 18, btnW, hovPos1, p1Set)
            drawSmallBtn(context, if (p2Set) "\u00a7aPos2 \u2713" else "\u00a7ePos2 Here", panelX + 104, cy + 18, btnW, hovPos2, p2Set)
            // Create! is drawn only once both positions count as set.
            if (p1Set && p2Set)
                drawSmallBtn(context, "\u00a7aCreate!", panelX + 192, cy + 18, btnW, hovConfirm, false)
            drawSmallBtn(context, "Cancel", panelX + panelW - 96, cy + 18, btnW, hovCancel, false)
            cy += 64
        }

        // ── Add button ────────────────────────────────────────────────────
        if (pending == null) {
            // The button is anchored to the panel bottom at panelY + 254 and centred at offset
            // (390 - 180) / 2 = 105.
            val addY = panelY + panelH - 46
            val addX = panelX + (panelW - 180) / 2
            hovAddArena = mouseX in addX..(addX + 180) && mouseY in addY..(addY + 22)
            ui.legacyButton(context, field_22793, addX, addY, 180, 22, mouseX, mouseY, if (hovAddArena) 0xCC224466.toInt() else 0xCC112244.toInt(), "+ New Arena")
        }

        context.method_25300(field_22793, "\u00a77[ESC] \u0e01\u0e25\u0e31\u0e1a", panelX + panelW / 2, panelY + panelH - 14, 0x888888)
        super.method_25394(context, mouseX, mouseY, delta)
    }

    private fun drawSmallBtn(context: class_332, label: String, x: Int, y: Int, w: Int, hovered: Boolean, active: Boolean) {
        // The active colour wins over the hover colour, so a set position keeps its fill under the
        // cursor.
        val bg = if (active) 0xCC224422.toInt() else if (hovered) 0xFF27272C.toInt() else 0xFF1E1E22.toInt()
        context.method_25294(x, y, x + w, y + 16, bg)
        drawBorder(context, x, y, w, 16, hovered)
        context.method_25300(field_22793, label, x + w / 2, y + 4, 0xFFFFFF)
    }

    /**
     * Every wheel event goes to the scroller and is reported as handled.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean { bar.scrolled(v); return true }
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean { if (bar.dragged(mouseY)) return true; return super.method_25403(mouseX, mouseY, button, dx, dy) }
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean { if (bar.released()) return true; return super.method_25406(mouseX, mouseY, button) }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled here. Other buttons go straight to the default handler.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        if (bar.clicked(mouseX, mouseY)) return true
        // Starting a new arena sends the same "arena_set_pos1" request as the Pos1 button. The
        // pending check matters because hovAddArena is not recomputed while the pending block is
        // shown.
        if (hovAddArena && ClientRankState.adminPendingArena == null) {
            ClientPlayNetworking.send(AdminRequestPayload("arena_set_pos1") as class_8710)
            return true
        }
        // hovPos1, hovPos2, hovConfirm and hovCancel keep their last values after the pending
        // arena disappears, so they are read only while one exists.
        if (ClientRankState.adminPendingArena != null) {
            if (hovPos1) {
                ClientPlayNetworking.send(AdminRequestPayload("arena_set_pos1") as class_8710)
                return true
            }
            if (hovPos2) {
                ClientPlayNetworking.send(AdminRequestPayload("arena_set_pos2") as class_8710)
                return true
            }
            if (hovConfirm) {
                ClientPlayNetworking.send(AdminRequestPayload("arena_confirm") as class_8710)
                return true
            }
            if (hovCancel) {
                ClientPlayNetworking.send(AdminRequestPayload("arena_cancel") as class_8710)
                return true
            }
        }
        if (hovDeleteIndex >= 0) {
            // The arena is looked up again by index in the current list. If the index is gone or
            // the id is not a Double, the click is consumed without sending anything.
            val arena = ClientRankState.adminArenas.getOrNull(hovDeleteIndex) ?: return true
            val id = (arena["id"] as? Double)?.toInt() ?: return true
            ClientPlayNetworking.send(AdminRequestPayload("arena_delete", id.toString()) as class_8710)
            return true
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    private fun drawBorder(context: class_332, x: Int, y: Int, w: Int, h: Int, hovered: Boolean) {
        GameUi.frame(context, x, y, w, h, if (hovered) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Key code 256 closes the screen through method_25419 and consumes the key.
        if (keyCode == 256) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Passes parent to method_1507 on field_22787. The call is skipped when field_22787 is null,
     * and parent may itself be null.
     */
    override fun method_25419()         { field_22787?.method_1507(parent) }
    override fun method_25421()   = false
}
