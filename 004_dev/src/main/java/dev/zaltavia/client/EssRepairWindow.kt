package dev.zaltavia.client

import dev.ixvonor.ui.HUi
import dev.zaltavia.client.net.EssPackets
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923
import org.lwjgl.glfw.GLFW

/**
 * The Repair window.
 *
 * Layout (top → bottom):
 *   header         ESC · REPAIR
 *   inventory (27) three rows
 *   hotbar (9)     one row, set a little apart
 *   gear row       helmet · chest · legs · boots · offhand
 *   a separator
 *   detail band    the picked item's name/wear + rate lines
 *   footer         Close …… Repair All | Repair
 *
 * Every action is a click; repair ops go to the server as strings through EssPackets.repair.
 */
@Environment(EnvType.CLIENT)
class EssRepairWindow : class_437(class_2561.method_43470("Repair")) {

    private val pw = 340
    private val ph = 258
    private val cell = 19
    private val gridW = 9 * cell

    private var selected = -1
    private var status = ""
    private var statusUntil = 0L
    private var pollTick = 0

    @Environment(EnvType.CLIENT)
    private class Hit(val x1: Int, val y1: Int, val x2: Int, val y2: Int, val denied: String?, val action: () -> Unit)
    private val hits = ArrayList<Hit>()

    /** Repairable count computed once per frame in render. */
    private var frameCount = 0

    private val panelX get() = (field_22789 - pw) / 2
    private val panelY get() = (field_22790 - ph) / 2
    private val gridX get() = panelX + (pw - gridW) / 2
    private val gridY get() = panelY + 30

    private val st get() = EssRepairLive.state

    /** Opening this must not pause the world. */
    override fun method_25421(): Boolean = false

    // ── which slot holds a repairable item ──────────────────────────────────────

    private fun repairable(stack: class_1799): Boolean {
        // Empty, unbreakable-by-damage or unworn stacks never count; a damage of 0 means nothing
        // to repair.
        if (stack.method_7960() || !stack.method_7963() || stack.method_7919() <= 0) return false
        // With an empty block list every worn damageable item passes without building its registry
        // id.
        if (st.blocked.isEmpty()) return true
        val id = class_7923.field_41178.method_10221(stack.method_7909()).toString().lowercase()
        // Entries are trimmed and lowercased so list formatting can't let a blocked id slip
        // through.
        return st.blocked.none { it.trim().lowercase() == id }
    }

    private fun stackAt(slot: Int): class_1799 =
        class_310.method_1551().field_1724?.method_31548()?.method_5438(slot) ?: class_1799.field_8037

    /** Repairable items in the inventory, counted up to the state's maxItems. */
    private fun repairableCount(): Int {
        var n = 0
        // Slots 0..40 cover hotbar 0..8, main inventory 9..35, armor 36..39 and offhand 40, the
        // same slots the grid and gear row draw.
        for (i in 0..40) {
            if (repairable(stackAt(i))) n++
            if (n >= st.maxItems) break
        }
        return n
    }

    /** The "all" price for [count] items, with the bulk discount once [count] reaches minItems. */
    private fun allCost(count: Int): Double {
        if (count <= 0) return 0.0
        var total = st.price * count
        // Example: price 10, 5 items, discount 20% gives 50 × 0.8 = 40.0; below minItems the full
        // 50 is charged.
        if (count >= st.minItems && st.allDiscount > 0) total *= 1 - st.allDiscount / 100.0
        // Rounds to two decimals, so 33.335 becomes 33.34 before display and the funds check.
        return Math.round(total * 100.0) / 100.0
    }

    private fun price(v: Double) = "${RepairUi.money(v)} ${st.symbol}"

    // ── layout: which inventory slots to draw on each grid row ──────────────────
    //
    // Grid rows top→bottom: main inventory 9..17 / 18..26 / 27..35, then the
    // hotbar 0..8. The gear row is not part of this grid; it has its own row
    // below the hotbar.
    private val gridSlots = listOf(9..17, 18..26, 27..35, 0..8)
    private val gearSlots = listOf(39, 38, 37, 36, 40) // head, chest, legs, boots, offhand

    // ── render ─────────────────────────────────────────────────────────────────

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        // The hit list is rebuilt every frame, so clicks only reach what the most recent render
        // drew.
        hits.clear()
        // Counted once here so the detail band and the Repair All button agree on the same number
        // within a frame.
        frameCount = repairableCount()

        val px = panelX; val py = panelY
        HUi.panel(ctx, px, py, pw, ph)

        // Header: ESC (left) · REPAIR title (centre).
        ctx.method_25303(field_22793, "§7‹ ESC", px + 10, py + 7, 0xAAAAAA)
        hits.add(Hit(px + 8, py + 4, px + 56, py + 18, null) { method_25419() })
        GameUi.title(ctx, field_22793, "REPAIR", px + pw / 2, py + 4)

        var hoveredStack: class_1799? = null

        // Inventory + hotbar: four rows of nine.
        gridSlots.forEachIndexed { row, slots ->
            val ry = gridY + row * cell + if (row == 3) 6 else 0 // gap before the hotbar row
            slots.forEachIndexed { col, slot ->
                val cx = gridX + col * cell
                if (drawSlot(ctx, cx, ry, slot, mouseX, mouseY)) hoveredStack = stackAt(slot)
            }
        }

        // Gear row: armor and offhand.
        val gearY = gridY + 4 * cell + 12
        gearSlots.forEachIndexed { col, slot ->
            val cx = gridX + col * cell
            if (drawSlot(ctx, cx, gearY, slot, mouseX, mouseY)) hoveredStack = stackAt(slot)
        }
        // Label the gear row so it reads as a loadout, not stray slots.
        ctx.method_25303(field_22793, "§8เกราะ / มือรอง", gridX + 5 * cell + 6,
            HUi.centerY(field_22793, gearY, cell - 1), 0xFFFFFF)

        // Hairline between the grid and the detail band.
        ctx.method_25294(px + 10, gearY + cell + 5, px + pw - 10, gearY + cell + 6, 0x33FFFFFF)

        // Detail band: the picked item + its rate.
        drawDetail(ctx, gearY + cell + 12)

        // Footer.
        drawFooter(ctx, mouseX, mouseY)

        // Widgets draw after the panel, and the tooltip is drawn last so it sits on top of
        // everything.
        super.method_25394(ctx, mouseX, mouseY, delta)
        hoveredStack?.let { ctx.method_51446(field_22793, it, mouseX, mouseY) }
    }

    /** Draw one slot. Returns true when the cursor is over a non-empty slot. */
    private fun drawSlot(ctx: class_332, cx: Int, cy: Int, slot: Int, mouseX: Int, mouseY: Int): Boolean {
        val stack = stackAt(slot)
        val ok = repairable(stack)
        // The hover box is cell − 1 wide to leave a one-pixel gutter between neighbouring slots.
        val hov = mouseX in cx until cx + cell - 1 && mouseY in cy until cy + cell - 1
        // Only repairable slots light up on hover; others keep the plain background.
        ctx.method_25294(cx, cy, cx + cell - 1, cy + cell - 1, if (hov && ok) 0x55253040 else 0x33000000)

        if (!stack.method_7960()) {
            ctx.method_51427(stack, cx + 1, cy + 1)
            ctx.method_51431(field_22793, stack, cx + 1, cy + 1)
            // A non-repairable item reads as disabled; its reason is on click.
            if (!ok) ctx.method_25294(cx, cy, cx + cell - 1, cy + cell - 1, 0x99101018.toInt())
        }

        // Selection ring.
        if (slot == selected && ok) {
            val a = 0xFF4DE18B.toInt()
            ctx.method_25294(cx, cy, cx + cell - 1, cy + 1, a)
            ctx.method_25294(cx, cy + cell - 2, cx + cell - 1, cy + cell - 1, a)
            ctx.method_25294(cx, cy, cx + 1, cy + cell - 1, a)
            ctx.method_25294(cx + cell - 2, cy, cx + cell - 1, cy + cell - 1, a)
        }

        if (!stack.method_7960()) {
            val denied = when {
                ok -> null
                !stack.method_7963() -> "§eของชิ้นนี้ซ่อมไม่ได้"
                stack.method_7919() <= 0 -> "§eของชิ้นนี้ยังไม่สึกหรอ"
                else -> "§eของชิ้นนี้ซ่อมที่นี่ไม่ได้"
            }
            // Non-repairable items still get a hit target so a click explains why instead of doing
            // nothing.
            hits.add(Hit(cx, cy, cx + cell - 1, cy + cell - 1, denied) { selected = slot; status = "" })
        }
        // Used by render to pick the tooltip stack; the last hovered slot drawn wins.
        return hov && !stack.method_7960()
    }

    private fun drawDetail(ctx: class_332, y: Int) {
        val px = panelX
        // The stored slot is read again each frame, so if the item moved or was fixed the band
        // falls back to the hint text.
        val stack = if (selected >= 0) stackAt(selected) else class_1799.field_8037
        val ok = repairable(stack)

        if (!ok) {
            ctx.method_25303(field_22793, "§8คลิกของที่สว่างในกระเป๋าเพื่อเลือกซ่อม",
                px + 12, HUi.centerY(field_22793, y, 16), 0xFFFFFF)
        } else {
            ctx.method_51427(stack, px + 12, y)
            ctx.method_51431(field_22793, stack, px + 12, y)
            HUi.drawStyled(ctx, field_22793, stack.method_7964(), px + 34, HUi.centerY(field_22793, y, 16), pw - 140)
            // Shows remaining durability as max − damage over max, e.g. 250 − 40 shows 210 / 250.
            val wear = "§7${stack.method_7936() - stack.method_7919()} §8/ ${stack.method_7936()}"
            ctx.method_25303(field_22793, wear, px + pw - 100, HUi.centerY(field_22793, y, 16), 0xFFFFFF)
        }

        // Rate lines.
        val n = frameCount
        val aCost = allCost(n)
        // Same condition allCost applies, so the percentage tag only shows when the total is
        // actually reduced.
        val discounted = n >= st.minItems && st.allDiscount > 0
        val left = EssRepairLive.forceLeft()
        val lines = listOf(
            if (ok) "§7ราคาซ่อมชิ้นนี้ §f${price(st.price)}${if (st.discounted) " §a(ส่วนลดยศ)" else ""}"
            else "§7ราคาต่อชิ้น §f${price(st.price)}",
            if (n == 0) "§8ไม่มีของที่ซ่อมได้"
            else "§7ซ่อมทั้งหมด §f$n §7ชิ้น §8» §f${price(aCost)}${if (discounted) " §a(−${st.allDiscount.toInt()}%)" else ""}",
            when {
                !st.enabled -> "§cตอนนี้ปิดระบบซ่อมอยู่"
                !st.eco -> "§cระบบเงินยังไม่พร้อม — แจ้งแอดมิน"
                st.balance < 0 -> "§8อ่านยอดเงินไม่ได้"
                else -> "§7เงินของคุณ §f${price(st.balance)}"
            },
            if (!st.forceEnabled) "§8/forcerepair ปิดอยู่"
            else if (left > 0) "§8/forcerepair §7ซ่อมฟรีของในมือ §8— อีก §7${RepairUi.duration(left)}"
            else "§8/forcerepair §aซ่อมฟรีของในมือได้แล้ว",
        )
        lines.forEachIndexed { i, line ->
            ctx.method_25303(field_22793, HUi.trimW(field_22793, line, pw - 24), px + 12, y + 22 + i * 11, 0xFFFFFF)
        }
        // Status lines expire five seconds after say; an expired one stays in the field but is not
        // drawn.
        if (status.isNotEmpty() && System.currentTimeMillis() < statusUntil) {
            ctx.method_25303(field_22793, HUi.trimW(field_22793, status, pw - 24), px + 12, y + 68, 0xFFFFFF)
        }
    }

    /** One row: Close (left) · Repair all + Repair (right). */
    private fun drawFooter(ctx: class_332, mouseX: Int, mouseY: Int) {
        val y = panelY + ph - 26
        val stack = if (selected >= 0) stackAt(selected) else class_1799.field_8037

        btn(ctx, panelX + 12, y, 78, 18, mouseX, mouseY, 0xAA22324E.toInt(), "Close", null) { method_25419() }
        btn(ctx, panelX + pw - 214, y, 100, 18, mouseX, mouseY, 0xAA22324E.toInt(), "Repair All",
            deny(false, allCost(frameCount), frameCount)) { EssPackets.repair("repair:all") }
        btn(ctx, panelX + pw - 110, y, 98, 18, mouseX, mouseY, 0xCC1EA64C.toInt(), "§aRepair",
            deny(true, st.price, if (repairable(stack)) 1 else 0)) { EssPackets.repair("repair:$selected") }
    }

    /** Why a footer button can't fire right now — or null when it can. */
    private fun deny(needsSelection: Boolean, cost: Double, count: Int): String? = when {
        !st.enabled -> "§cตอนนี้ปิดระบบซ่อมอยู่"
        !st.eco -> "§cระบบเงินยังไม่พร้อม — แจ้งแอดมิน"
        // Checked before count so an empty selection gets its own message.
        needsSelection && selected < 0 -> "§eเลือกของที่จะซ่อมก่อน"
        count <= 0 -> if (needsSelection) "§eของชิ้นนี้ซ่อมไม่ได้ หรือยังไม่สึกหรอ" else "§eไม่มีของที่ซ่อมได้"
        // Funds are checked last, after the feature and economy checks.
        !affordable(cost) -> "§cเงินไม่พอ — ต้องใช้ ${price(cost)}"
        else -> null
    }

    /** A negative balance means it couldn't be read; don't block on it. */
    private fun affordable(cost: Double) = st.balance < 0 || st.balance >= cost

    private fun btn(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int, base: Int,
                    label: String, denied: String?, action: () -> Unit) {
        HUi.button(ctx, field_22793, x, y, w, h, mouseX, mouseY, base, label, denied == null)
        // Denied buttons still register a hit so the click can report the reason.
        hits.add(Hit(x, y, x + w, y + h, denied, action))
    }

    // ── interaction ────────────────────────────────────────────────────────────

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here; others go to the default handling.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        // Hits are tested newest first, so a footer button or the ESC label wins over anything
        // added earlier in the frame that overlaps it.
        for (h in hits.asReversed()) {
            if (mouseX >= h.x1 && mouseX < h.x2 && mouseY >= h.y1 && mouseY < h.y2) {
                // A denied target still consumes the click and shows its reason in the status line
                // instead of running the action.
                if (h.denied != null) { say(h.denied); return true }
                HUi.click(); h.action()
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    private fun say(message: String) { status = message; statusUntil = System.currentTimeMillis() + 5000 }

    override fun method_25393() {
        // Ask for a fresh state every 40 ticks while connected.
        if (class_310.method_1551().method_1562() == null) return
        // At 20 ticks per second this asks for state about every two seconds.
        if (++pollTick >= 40) { pollTick = 0; EssPackets.repair("state") }
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Escape closes directly rather than through the default key handling.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() {
        // Clears the screen outright instead of returning to any previous screen.
        class_310.method_1551().method_1507(null)
    }
}
