/*
 * Shows an admin panel for one target player's party, built from a JSON snapshot that
 * parseSnapshot reads at construction and again on each onSnapshot call. Every render pass clears
 * and refills a list of clickable rectangles and the hover tooltip, then the click handler walks
 * that list, so clicks always match what was last drawn. Take and Release send a JSON object with
 * the target's uuid, slot and name through a client network payload, and Release only fires on a
 * second click, tracked by confirmSlot. Item icons arrive as SNBT strings and are rebuilt into
 * stacks against the registries of the currently loaded world.
 */
package dev.bridenex.client

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dev.bridenex.network.BpAdminActionPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_2522
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_5251

/**
 * Admin view of a target player's party. Each slot row shows its icon, name, level, gender, HP and
 * held item icon, with a detail tooltip on hover and Take / Release buttons. Both actions need the
 * target online; Release is confirmed with a second click ("Sure?").
 */
@Environment(EnvType.CLIENT)
class BackpackPartyScreen(private val parent: class_437?, json: String) : class_437(class_2561.method_43470("Party")) {

    private val gson = Gson()
    /**
     * One party row; iv and ev always hold six entries because intArrayField pads them, while
     * optional text fields default to an empty string.
     */
    private data class Slot(
        val slot: Int, val empty: Boolean, val name: String, val level: Int,
        val gender: String, val shiny: Boolean, val hp: Int, val maxHp: Int, val fainted: Boolean,
        val icon: String, val nature: String, val ability: String, val ot: String, val unbreed: Boolean,
        val iv: IntArray, val ev: IntArray, val held: String, val heldIcon: String, val moves: List<String>,
    )
    /**
     * statColor and statLabel are read by the same index 0..5 in statLine, so both must keep six
     * entries in matching order.
     */
    private val statColor = intArrayOf(0x4CC94C, 0xE34B3B, 0xF5E03C, 0xA45FD6, 0xF0922E, 0x4F9FE0)
    private val statLabel = arrayOf("HP", "Atk", "Def", "SpA", "SpD", "Spe")

    private var targetUuid = ""
    private var targetName = ""
    private var online = false
    private var slots: List<Slot> = emptyList()
    private var status = ""
    private var confirmSlot = -1 // slot awaiting a second Release click

    /**
     * A clickable rectangle recorded while drawing, with the callback run when a left click lands
     * inside its half-open bounds.
     */
    private data class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
    private val hits = ArrayList<Hit>()
    private var tipLines: List<class_2561>? = null
    private var tipX = 0
    private var tipY = 0

    private val panelW = 340
    private val panelH = 244
    /**
     * Centres the panel on the screen size; a width of 480 gives (480 - 340) / 2 = 70.
     */
    private val px get() = (field_22789 - panelW) / 2
    private val py get() = (field_22790 - panelH) / 2

    init { parseSnapshot(json) }

    // No auto-pause under this overlay.
    override fun method_25421(): Boolean = false

    fun onSnapshot(json: String) { parseSnapshot(json); confirmSlot = -1 } // re-render in place; cancel any pending
    /**
     * targetUuid, targetName and the slots array are required, and a missing one throws; the catch
     * only sets status, so fields assigned before the failure keep their new values and later ones
     * keep the previous snapshot's. The status is never cleared by a later successful parse.
     */
    private fun parseSnapshot(json: String) {
        try {
            val o = JsonParser.parseString(json).asJsonObject
            targetUuid = o["targetUuid"].asString
            targetName = o["targetName"].asString
            online = o["online"]?.asBoolean ?: false
            slots = o.getAsJsonArray("slots").map { e ->
                val s = e.asJsonObject
                Slot(
                    s["slot"].asInt, s["empty"].asBoolean,
                    sOr(s, "name"), s["level"]?.asInt ?: 0, sOr(s, "gender"),
                    s["shiny"]?.asBoolean ?: false, s["hp"]?.asInt ?: 0, s["maxHp"]?.asInt ?: 0,
                    s["fainted"]?.asBoolean ?: false,
                    sOr(s, "icon"), sOr(s, "nature"), sOr(s, "ability"), sOr(s, "ot"),
                    s["unbreed"]?.asBoolean ?: false, intArrayField(s, "iv"), intArrayField(s, "ev"),
                    sOr(s, "held"), sOr(s, "heldIcon"),
                    s.getAsJsonArray("moves")?.map { m -> m.asString } ?: emptyList(),
                )
            }
        } catch (_: Exception) { status = "§cข้อมูลผิดรูปแบบ" }
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        method_25420(ctx, mouseX, mouseY, partialTick)
        // Hits and tooltip are rebuilt from this frame only, so a row that is no longer drawn
        // cannot keep a live button.
        hits.clear(); tipLines = null
        BpUi.panel(ctx, px, py, panelW, panelH, 0x3A9A5BE0, 20)

        val onTag = if (online) "§a●" else "§7○"
        BpUi.text(ctx, "§bปาร์ตี้ §7ของ §f$targetName $onTag", px + 10, py + 7, BpUi.TEXT, panelW - 70)
        button(ctx, mouseX, mouseY, px + panelW - 52, py + 5, 44, 14, "Back", BpUi.B_NAVY) { method_25419() }

        // Rows are placed by slot number, not list position, at a 33 px pitch, so slot 2 sits at
        // py + 92.
        for (s in slots) drawRow(ctx, mouseX, mouseY, s, px + 8, py + 26 + s.slot * 33)

        if (status.isNotEmpty()) BpUi.text(ctx, status, px + 10, py + panelH - 13, BpUi.TEXT, panelW - 20)
        // The base render runs before the tooltip, which keeps the tooltip drawn last and on top.
        super.method_25394(ctx, mouseX, mouseY, partialTick)
        tipLines?.let { ctx.method_51434(field_22793, it, tipX, tipY) }
    }

    private fun drawRow(ctx: class_332, mx: Int, my: Int, s: Slot, x: Int, y: Int) {
        val w = 324; val h = 30
        ctx.method_25296(x, y, x + w, y + h, 0x99242447.toInt(), 0x88161630.toInt())
        ctx.method_25294(x, y, x + w, y + 1, 0xFF2C2C32.toInt())
        // Empty rows return before any button is registered, so they cannot be taken or released.
        if (s.empty) { BpUi.text(ctx, "§8ว่าง", x + 10, y + 11, BpUi.FAINT, 60); return }

        decodeStack(s.icon)?.let { drawScaledItem(ctx, it, x + 4, y + 3, 24) }
        val shiny = if (s.shiny) " §e✦" else ""
        val unb = if (s.unbreed) " §cUnbreed" else ""
        // Leaves 324 - 130 - 34 = 160 px for the name and stat lines.
        val nameMax = w - 130 - 34 // leave clear of held icon + Take/Release buttons
        BpUi.text(ctx, "§f${s.name}$shiny$unb", x + 34, y + 4, BpUi.TEXT, nameMax)
        val hpCol = if (s.fainted) "§c" else "§a"
        BpUi.text(ctx, "§7Lv §f${s.level}  ${gsym(s.gender)}  §7HP $hpCol${s.hp}§7/§f${s.maxHp}", x + 34, y + 16, BpUi.TEXT, nameMax)

        // held item icon
        val hx = x + w - 126; val hy = y + 6
        ctx.method_25294(hx, hy, hx + 18, hy + 18, 0x55000000)
        ctx.method_25294(hx, hy, hx + 18, hy + 1, 0xFF2C2C32.toInt())
        decodeStack(s.heldIcon)?.let { drawScaledItem(ctx, it, hx + 1, hy + 1, 16) }

        // The hover area stops 130 px short of the row's right edge, so the tooltip does not open
        // over the held icon or the buttons.
        if (mx in x..(x + w - 130) && my in y..(y + h)) { tipLines = buildTip(s); tipX = mx; tipY = my }

        // Take / Release: both need the target online, otherwise a warning is shown.
        val takeCol = if (online) BpUi.B_AZURE else BpUi.B_OFF
        button(ctx, mx, my, x + w - 100, y + 8, 46, 15, "Take", takeCol) {
            // Taking also clears any armed Release so a later click cannot confirm against a stale
            // slot.
            if (!online) status = "§eต้องออนไลน์เพื่อหยิบ/ปล่อย" else { confirmSlot = -1; sendAction("partyTake", s.slot) }
        }
        // The first Release click only arms this slot; a second click while armed sends the
        // action. Arming another row moves the confirmation there, and onSnapshot clears it.
        val releasing = confirmSlot == s.slot
        val relCol = if (!online) BpUi.B_OFF else if (releasing) BpUi.B_AMBER else BpUi.B_RED
        button(ctx, mx, my, x + w - 50, y + 8, 46, 15, if (releasing) "Sure?" else "Release", relCol) {
            if (!online) status = "§eต้องออนไลน์เพื่อหยิบ/ปล่อย"
            else if (releasing) { confirmSlot = -1; sendAction("partyRelease", s.slot) } else confirmSlot = s.slot
        }
    }

    private fun buildTip(s: Slot): List<class_2561> {
        val l = ArrayList<class_2561>()
        l.add(class_2561.method_43470("§f${s.name}  §7Lv §f${s.level} ${gsym(s.gender)}${if (s.shiny) " §e✦" else ""}"))
        if (s.ability.isNotBlank()) l.add(class_2561.method_43470("§7Ability: §f${s.ability}"))
        if (s.nature.isNotBlank()) l.add(class_2561.method_43470("§7Nature: §f${s.nature}"))
        l.add(class_2561.method_43470("§7OT: §f${s.ot.ifBlank { "-" }}"))
        l.add(class_2561.method_43470("§7Held: §f${s.held.ifBlank { "-" }}"))
        l.add(statLine("IV", s.iv)); l.add(statLine("EV", s.ev))
        if (s.moves.isNotEmpty()) l.add(class_2561.method_43470("§7Moves: §f${s.moves.joinToString(", ")}"))
        if (s.unbreed) l.add(class_2561.method_43470("§cUnbreed (ผสมพันธุ์ไม่ได้)"))
        return l
    }

    /**
     * The server gets the action name plus a JSON body of uuid, slot and name.
     */
    private fun sendAction(action: String, slot: Int) {
        val o = JsonObject(); o.addProperty("uuid", targetUuid); o.addProperty("slot", slot); o.addProperty("name", targetName)
        ClientPlayNetworking.send(BpAdminActionPayload(action, gson.toJson(o)))
    }

    private fun statLine(prefix: String, v: IntArray): class_2561 {
        val t = class_2561.method_43470("§7$prefix ")
        // Entries past the array's end show as 0; colours are applied per stat through the text
        // style.
        for (i in 0..5) t.method_10852(class_2561.method_43470(statLabel[i] + (if (i < v.size) v[i] else 0) + " ")
            .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(statColor[i]))))
        return t
    }

    /**
     * Matching is case-insensitive, and any other value, including blank, shows a grey dash.
     */
    private fun gsym(g: String) = when (g.uppercase()) { "MALE" -> "§b♂"; "FEMALE" -> "§d♀"; else -> "§7-" }

    private fun decodeStack(snbt: String): class_1799? {
        if (snbt.isBlank()) return null
        return try {
            // Parsing needs the registries from the loaded world; when that lookup is null, or the
            // SNBT fails to parse, no icon is drawn.
            val regs = class_310.method_1551().field_1687?.method_30349() ?: return null
            val opt = class_1799.method_57360(regs, class_2522.method_10718(snbt))
            // A parsed but empty stack is treated the same as no icon.
            if (opt.isPresent && !opt.get().method_7960()) opt.get() else null
        } catch (_: Exception) { null }
    }

    private fun drawScaledItem(ctx: class_332, stack: class_1799, x: Int, y: Int, size: Int) {
        // At size 16 the stack is drawn directly; otherwise the matrix is translated to the corner
        // and scaled by size / 16, so 24 gives 1.5. The push and pop keep the transform from
        // leaking into later drawing.
        if (size == 16) { ctx.method_51427(stack, x, y); return }
        val s = size / 16.0f
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22904(x.toDouble(), y.toDouble(), 0.0)
        ctx.method_51448().method_22905(s, s, 1f)
        ctx.method_51427(stack, 0, 0)
        ctx.method_51448().method_22909()
    }

    private fun button(ctx: class_332, mx: Int, my: Int, x: Int, y: Int, w: Int, h: Int, label: String, base: Int, action: () -> Unit) {
        BpUi.button(ctx, mx, my, x, y, w, h, label, base)
        // Each registered action plays BpUi.click before running its own callback.
        hits.add(Hit(x, y, w, h) { BpUi.click(); action() })
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled; the first rectangle containing the point runs and consumes the
        // click, otherwise the base handler gets it.
        if (button == 0) for (h in hits) if (mouseX >= h.x && mouseX < h.x + h.w && mouseY >= h.y && mouseY < h.y + h.h) { h.action(); return true }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Returns to the screen that opened this one, which may be null.
     */
    override fun method_25419() { class_310.method_1551().method_1507(parent) }

    private fun sOr(o: JsonObject, k: String) = o[k]?.asString ?: ""
    private fun intArrayField(o: JsonObject, k: String): IntArray {
        val a = o.getAsJsonArray(k)
        // Always returns six values: a missing array or short array is padded with 0, and extra
        // entries are ignored.
        return IntArray(6) { i -> if (a != null && i < a.size()) a[i].asInt else 0 }
    }
}
