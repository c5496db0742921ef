/*
 * Client-side admin screen for the check-in reward settings. It never changes settings locally:
 * each frame it parses the admin config JSON held by ClientCheckinStateHolder and draws it, and
 * each control sends an AdminActionPayload for the server to apply. The four sub-tabs draw their
 * own controls during rendering and register each clickable rectangle with its callback in
 * clickRects, which the mouse-click handler then scans. clickRects is cleared and rebuilt every
 * frame, so a click can only reach controls drawn in the latest frame. The input boxes are created
 * once at init and shown or hidden per tab, and the shared reward builder turns the type selector
 * and value box into the map sent with add and set actions.
 */
package dev.dalvadex.client.screens

import com.google.gson.Gson

import dev.dalvadex.client.ClientCheckinStateHolder
import dev.dalvadex.config.CheckinConfig
import dev.dalvadex.network.AdminActionPayload
import dev.dalvadex.network.ClosePayload
import dev.melrito.client.GridScroller

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class AdminCheckinScreen(private val parent: class_437) : class_437(class_2561.method_43470("Check-in Admin")) {
    private val gson = Gson()
    /**
     * Panel size in pixels; the panel origin px/py is computed at init so the panel sits centred
     * on the window.
     */
    private val panelW = 312
    private val panelH = 230
    private var px = 0; private var py = 0
    /**
     * The index matches the order of the tab labels drawn in method_25394; any value other than 0,
     * 1 or 2 falls to the Playtime branch.
     */
    private var subTab = 0  // 0 Hourly 1 Daily 2 Monthly 3 Playtime

    /**
     * The order must match the branches in reward() and in the hint text, because kindIdx is used
     * as the branch selector in both.
     */
    private val kinds = listOf("HELD ITEM", "MONEY", "POKEMON", "COMMAND")
    private var kindIdx = 0
    /**
     * Read only by the pokemon branch of reward() and toggled only while that type is selected.
     */
    private var alpha = false

    private lateinit var valueF: class_342
    private lateinit var intervalF: class_342
    private lateinit var tierNameF: class_342; private lateinit var tierPermF: class_342; private lateinit var tierPrioF: class_342
    private lateinit var priceF: class_342; private lateinit var maxF: class_342
    private lateinit var dayF: class_342; private lateinit var msF: class_342
    private lateinit var gateMinF: class_342  // playtime-gate minutes

    /**
     * Rebuilt every frame; the list index of each rectangle is the subTab value it selects.
     */
    private val tabRects = mutableListOf<IntArray>()
    /**
     * Each entry pairs an [x, y, width, height] rectangle with its action. The click handler runs
     * the first match in list order, so entries added earlier win where rectangles overlap.
     */
    private val clickRects = mutableListOf<Pair<IntArray, () -> Unit>>()
    /**
     * Set by reward() when a reward cannot be built, and shown in place of the reward hint until
     * the type is cycled or reward() runs again.
     */
    private var error = ""

    /**
     * Parsed fresh on every call. A null parse result or any exception gives a default
     * CheckinConfig, so the screen still draws and its toggles then act on default values.
     */
    private fun loadConfig(): CheckinConfig = try {
        gson.fromJson(ClientCheckinStateHolder.state.adminConfigJson, CheckinConfig::class.java) ?: CheckinConfig()
    } catch (e: Exception) {
        CheckinConfig()
    }

    /**
     * The map is serialized with gson, so the server receives a JSON object next to the action
     * name.
     */
    private fun send(action: String, map: Map<String, Any?>) {
        ClientPlayNetworking.send(AdminActionPayload(action, gson.toJson(map)))
    }

    /**
     * Returns null only for the held-item type when RewardRender.encodeHeldItem() yields nothing,
     * leaving the message in error for the next frame to show. For a held item, the amount is the
     * value box parsed as an Int, or else heldCount from the encoded map. For example, with "abc"
     * typed and 16 items held, the amount is 16. Because the map on the right of + wins on shared
     * keys, "kind" and "amount" override any entries with those keys from the encoding.
     */
    private fun reward(): Map<String, Any?>? {
        error = ""
        return when (kindIdx) {
            0 -> {
                val enc = RewardRender.encodeHeldItem() ?: run { error = "§cต้องถือไอเทมไว้ในมือก่อน"; return null }
                val amt = valueF.method_1882().toIntOrNull() ?: (enc["heldCount"] as Int)
                enc + mapOf("kind" to "held", "amount" to amt)
            }
            // Text that does not parse as a Long becomes 1000.
            1 -> mapOf("kind" to "money", "amount" to (valueF.method_1882().toLongOrNull() ?: 1000L))
            2 -> mapOf("kind" to "pokemon", "properties" to valueF.method_1882().trim(), "alpha" to alpha)
            else -> mapOf("kind" to "command", "command" to valueF.method_1882().trim(), "name" to "Reward")
        }
    }

    /**
     * Builds a 14-pixel-high input box with a 96-character limit and passes it to method_37063, so
     * it is drawn by the superclass render call at the end of method_25394.
     */
    private fun tf(x: Int, y: Int, w: Int): class_342 =
        class_342(field_22793, x, y, w, 14, class_2561.method_43470("")).apply { method_1880(96); method_37063(this) }

    /**
     * Several boxes share screen positions on different tabs (intervalF at py+66, priceF at
     * py+68), which is why method_25394 shows each box only on its own tab.
     */
    override fun method_25426() {
        px = (field_22789 - panelW) / 2; py = (field_22790 - panelH) / 2
        valueF = tf(px + 140, py + 156, 152)
        intervalF = tf(px + 130, py + 66, 48)
        tierNameF = tf(px + 14, py + 176, 64); tierPermF = tf(px + 82, py + 176, 104); tierPrioF = tf(px + 190, py + 176, 28)
        priceF = tf(px + 86, py + 68, 50); maxF = tf(px + 168, py + 68, 32)
        dayF = tf(px + 54, py + 96, 30); msF = tf(px + 184, py + 96, 30)
        gateMinF = tf(px + 110, py + 84, 46)
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        Ui.panel(context, px, py, panelW, panelH)
        val tr = field_22793
        // Cleared before any control registers for this frame, so stale rectangles from another
        // tab cannot be clicked.
        clickRects.clear()
        // ให้ช่องพิมพ์เฉพาะตอนเห็น: ช่อง value ซ่อนในแท็บ Daily, ซ่อนช่อง interval นอกแท็บ Hourly
        intervalF.field_22764 = subTab == 0
        tierNameF.field_22764 = subTab == 1; tierPermF.field_22764 = subTab == 1; tierPrioF.field_22764 = subTab == 1
        priceF.field_22764 = subTab == 2; maxF.field_22764 = subTab == 2
        dayF.field_22764 = subTab == 2; msF.field_22764 = subTab == 2
        gateMinF.field_22764 = subTab == 3
        // Hidden on Daily and Playtime, the same tabs where renderRewardBuilder is skipped.
        valueF.field_22764 = subTab != 1 && subTab != 3

        context.method_27535(tr, Ui.colorize("§6Check-in Admin"), px + 14, py + 9, 0xFFFFFF)
        // ปุ่ม Back → กลับไปหน้าก่อนหน้า
        val backR = intArrayOf(px + panelW - 14 - 50, py + 7, 50, 14)
        Ui.button(context, tr, backR[0], backR[1], backR[2], backR[3], "§7Back", mouseX, mouseY)
        // Registered first, so it takes precedence over any later rectangle that overlaps it.
        clickRects.add(backR to { field_22787?.method_1507(parent) })

        tabRects.clear()
        listOf("Hourly","Daily","Monthly","Playtime").forEachIndexed { i, n ->
            val r = intArrayOf(px + 14 + i * 70, py + 24, 66, 16); tabRects.add(r)
            Ui.button(context, tr, r[0], r[1], r[2], r[3], if (i == subTab) "§f$n" else "§7$n", mouseX, mouseY,
                if (i == subTab) 0xEE3478D8.toInt() else 0xAA22324E.toInt())
        }
        Ui.sep(context, px + 12, py + 44, px + panelW - 12)

        // Reloaded every frame, so values the server pushes into the state holder appear without
        // reopening the screen.
        val c = loadConfig()
        when (subTab) {
            0 -> renderHourly(context, tr, c, mouseX, mouseY)
            1 -> renderDaily(context, tr, c, mouseX, mouseY)
            2 -> renderMonthly(context, tr, c, mouseX, mouseY)
            else -> renderPlaytime(context, tr, c, mouseX, mouseY)
        }
        // สร้างรางวัล: Daily ใช้ต่อทีละ tier (TierRewardScreen) + Playtime ไม่ใช้ → ซ่อนไว้
        if (subTab != 1 && subTab != 3) renderRewardBuilder(context, tr, mouseX, mouseY)
        // Called after the custom drawing, so the input boxes are drawn on top of the panel.
        super.method_25394(context, mouseX, mouseY, delta)
    }

    /** Reward Builder แบบร่วม — เปลี่ยน type แล้วพิมพ์ Value */
    private fun renderRewardBuilder(context: class_332, tr: class_327, mouseX: Int, mouseY: Int) {
        // The builder starts at py+150, and valueF at py+156 sits to the right of the type button.
        val ry = py + 150
        Ui.sep(context, px + 12, ry, px + panelW - 12)
        context.method_27535(tr, Ui.colorize("§eType:"), px + 14, ry + 9, 0xFFFFFF)
        val kr = intArrayOf(px + 44, ry + 6, 90, 14)
        Ui.button(context, tr, kr[0], kr[1], kr[2], kr[3], "§f" + kinds[kindIdx], mouseX, mouseY)
        // Cycling wraps from COMMAND back to HELD ITEM and also clears any pending error.
        clickRects.add(kr to { kindIdx = (kindIdx + 1) % kinds.size; error = "" })

        // A pending error from reward() replaces the usage hint.
        val hint = if (error.isNotEmpty()) error else when (kindIdx) {
            0 -> "§7Hold the item in hand. Value box = amount (blank = 1)."
            1 -> "§7Value box = amount of money."
            2 -> "§7Value box = e.g. pikachu level=10"
            else -> "§7Value box = command (use %player%)."
        }
        context.method_27535(tr, Ui.colorize(hint), px + 14, ry + 24, 0xFFFFFF)
        if (kindIdx == 2) {
            val ar = intArrayOf(px + 200, ry + 21, 52, 14)
            Ui.button(context, tr, ar[0], ar[1], ar[2], ar[3], if (alpha) "§dAlpha ✔" else "§7Alpha ✘", mouseX, mouseY,
                if (alpha) 0xCC7A38C6.toInt() else 0xAA22324E.toInt())
            clickRects.add(ar to { alpha = !alpha })
        }
    }

    // ─── Playtime Gate sub-tab ────────────────────────────────
    /** เกท Daily/Monthly ด้วย Playtime ของ mod zentavik — ระบบอื่นไม่เปลี่ยน */
    private fun renderPlaytime(context: class_332, tr: class_327, c: CheckinConfig, mouseX: Int, mouseY: Int) {
        val g = c.playtimeGate
        context.method_27535(tr, Ui.colorize("§fPlaytime required before claiming"), px + 14, py + 52, 0xFFFFFF)
        context.method_27535(tr, Ui.colorize("§7Applies to §fDaily §7and §fMonthly §7(Hourly is untouched)."), px + 14, py + 64, 0xFFFFFF)

        // Every set_playtime_gate message carries both fields; the toggle flips enabled and
        // resends the current minutes unchanged.
        btn(context, if (g.enabled) "§aEnabled" else "§cDisabled", px + 14, py + 82, 80, mouseX, mouseY, 0xAA22324E.toInt()) {
            send("set_playtime_gate", mapOf("enabled" to !g.enabled, "minutes" to g.minutes))
        }
        context.method_27535(tr, Ui.colorize("§7min"), px + 160, py + 87, 0xFFFFFF)
        btn(context, "§aSet", px + 186, py + 82, 40, mouseX, mouseY, 0xCC1EA64C.toInt()) {
            // If the box is empty or not a number, the current minutes are resent, so Set then
            // only echoes the existing value.
            val mins = gateMinF.method_1882().toIntOrNull() ?: g.minutes
            send("set_playtime_gate", mapOf("enabled" to g.enabled, "minutes" to mins))
        }
        context.method_27535(tr, Ui.colorize("§8now ${g.minutes} min"), px + 232, py + 87, 0xFFFFFF)

        context.method_27535(tr, Ui.colorize("§7Counted by §fhuataewmonplaytime§7 — AFK does not count,"), px + 14, py + 112, 0xFFFFFF)
        context.method_27535(tr, Ui.colorize("§7and it resets at midnight (Asia/Bangkok), same as Daily."), px + 14, py + 124, 0xFFFFFF)
        context.method_27535(tr, Ui.colorize("§eOP is always let through §7— that mod never counts"), px + 14, py + 144, 0xFFFFFF)
        context.method_27535(tr, Ui.colorize("§7time for permission level 2+, so test with a normal account."), px + 14, py + 156, 0xFFFFFF)
        context.method_27535(tr, Ui.colorize("§7Playtime mod missing = gate stays open for everyone."), px + 14, py + 176, 0xFFFFFF)
    }

    // ─── Hourly sub-tab ───────────────────────────────────────
    private fun btn(context: class_332, label: String, x: Int, y: Int, w: Int, mx: Int, my: Int, accent: Int, action: () -> Unit) {
        Ui.button(context, field_22793, x, y, w, 16, label, mx, my, accent); clickRects.add(intArrayOf(x, y, w, 16) to action)
    }

    private fun renderHourly(context: class_332, tr: class_327, c: CheckinConfig, mouseX: Int, mouseY: Int) {
        context.method_27535(tr, Ui.colorize("§fHourly  §7rewards set: §f${c.hourly.rewards.size}"), px + 14, py + 52, 0xFFFFFF)
        // Flips enabled and resends the current interval unchanged.
        btn(context, if (c.hourly.enabled) "§aEnabled" else "§cDisabled", px + 14, py + 64, 70, mouseX, mouseY, 0xAA22324E.toInt()) {
            send("set_hourly", mapOf("enabled" to !c.hourly.enabled, "intervalHours" to c.hourly.intervalHours))
        }
        context.method_27535(tr, Ui.colorize("§7Interval:"), px + 90, py + 68, 0xFFFFFF)
        btn(context, "§aSet", px + 182, py + 64, 38, mouseX, mouseY, 0xCC1EA64C.toInt()) {
            // If the box does not parse, the current interval is kept.
            val h = intervalF.method_1882().toIntOrNull() ?: c.hourly.intervalHours
            send("set_hourly", mapOf("enabled" to c.hourly.enabled, "intervalHours" to h))
        }
        context.method_27535(tr, Ui.colorize("§8now ${c.hourly.intervalHours}h"), px + 224, py + 68, 0xFFFFFF)

        btn(context, "§a+ Add reward to Hourly", px + 14, py + 196, 160, mouseX, mouseY, 0xCC1EA64C.toInt()) {
            // If reward() fails, nothing is sent; the error appears in the builder on the next
            // frame.
            val r = reward() ?: return@btn; send("hourly_add", r)
        }
        btn(context, "§cClear all", px + 178, py + 196, 70, mouseX, mouseY, 0xAA22324E.toInt()) { send("hourly_clear", emptyMap<String, Any>()) }
    }

    // ─── Daily sub-tab (tier manager)
    private var tierBar = GridScroller(1, 7, 12)   // list tier → scrollbar
    /**
     * Seven rows of 12 px make an 84 px list, from py+64 to py+148.
     */
    private val tierWindow = 7

    private fun renderDaily(context: class_332, tr: class_327, c: CheckinConfig, mouseX: Int, mouseY: Int) {
        val tiers = c.daily.tiers
        context.method_27535(tr, Ui.colorize("§fDaily tiers §7(click a tier to edit its rewards)  §8${tiers.size}"), px + 14, py + 52, 0xFFFFFF)

        // list tier + ลาก scrollbar
        if (tierBar.visibleRows != tierWindow) tierBar = GridScroller(1, tierWindow, 12)
        tierBar.update(tiers.size)
        val by = py + 64
        val listTop = by; val listBot = by + tierWindow * 12
        // Marks where this list's rectangles begin in clickRects, so the filter below touches only
        // tier rows and their delete buttons.
        val before = clickRects.size
        // Limits drawing to the list area, so rows scrolled partly out of view are cut off at the
        // edges.
        context.method_44379(px + 12, listTop - 2, px + panelW - 30, listBot)   // กันรายการทะลุ
        // The inclusive range draws tierWindow + 1 rows, so a row partly scrolled in at the bottom
        // is still drawn; the loop stops at the first index past the end of the tier list.
        for (r in 0..tierWindow) {
            val t = tiers.getOrNull(tierBar.firstRow + r) ?: break
            // The scroller's pixel offset shifts every row. With subPx = 5, row 0 starts at py+59
            // and is partly clipped.
            val ry = by + r * 12 - tierBar.subPx
            val rowR = intArrayOf(px + 14, ry, 244, 11)
            // hover highlight ยอมรับว่าเมาส์อยู่ในพื้นที่ list (กันลอย)
            if (mouseY in listTop until listBot && mouseX in rowR[0]..rowR[0] + rowR[2] && mouseY in rowR[1]..rowR[1] + 11)
                context.method_25294(rowR[0], rowR[1], rowR[0] + rowR[2], rowR[1] + 11, 0xDD2C66C4.toInt())
            context.method_27535(tr, Ui.colorize("§f${t.name} §7[${t.permission.ifBlank { "all" }}] p${t.priority} §8(${t.rewards.size} rewards) §7»"), px + 16, ry + 1, 0xFFFFFF)
            // The tier screen gets this screen as its parent and identifies the tier by id.
            clickRects.add(rowR to { field_22787?.method_1507(TierRewardScreen(this, t.id)) })
            btn(context, "§c✖", px + 262, ry - 2, 16, mouseX, mouseY, 0xAA22324E.toInt()) { send("daily_remove_tier", mapOf("id" to t.id)) }
        }
        context.method_44380()
        // ตัด hit-rect ของแถวที่ scroll พ้น scissor ออก
        val keep = mutableListOf<Pair<IntArray, () -> Unit>>()
        // Drops rectangles added by the list whose top is above listTop-2 or whose top+11 is below
        // listBot. For example, a row at ry = py+140 reaches py+151, past listBot = py+148, so
        // both its row and its delete button become unclickable. Delete buttons are judged with
        // the same 11 px height even though they are 16 px tall and start 2 px higher.
        clickRects.filterIndexed { i, p -> !(i >= before && (p.first[1] < listTop - 2 || p.first[1] + 11 > listBot)) }.let { keep.addAll(it) }
        clickRects.clear(); clickRects.addAll(keep)
        tierBar.render(context, px + panelW - 28, listTop, tierWindow * 12, mouseX, mouseY)

        Ui.sep(context, px + 12, py + 156, px + panelW - 12)
        context.method_27535(tr, Ui.colorize("§7New tier — name / perm / prio:"), px + 14, py + 164, 0xFFFFFF)
        btn(context, "§a+ Tier", px + 222, py + 175, 62, mouseX, mouseY, 0xCC1EA64C.toInt()) {
            // A blank name is sent as "Tier", and a priority that does not parse is sent as 0; the
            // permission is sent as typed, even when blank.
            val n = tierNameF.method_1882().trim(); val perm = tierPermF.method_1882().trim(); val p = tierPrioF.method_1882().toIntOrNull() ?: 0
            send("daily_add_tier", mapOf("name" to n.ifBlank { "Tier" }, "permission" to perm, "priority" to p))
        }
    }

    // ─── Monthly sub-tab (backfill + days + milestones)
    private fun renderMonthly(context: class_332, tr: class_327, c: CheckinConfig, mouseX: Int, mouseY: Int) {
        context.method_27535(tr, Ui.colorize("§fMonthly  §7days:${c.monthly.days.size} ms:${c.monthly.milestones.size}"), px + 14, py + 52, 0xFFFFFF)
        // Every set_monthly message carries all four fields; each toggle flips one field and
        // resends the others from the current config.
        btn(context, if (c.monthly.enabled) "§aEnabled" else "§cDisabled", px + 196, py + 50, 88, mouseX, mouseY, 0xAA22324E.toInt()) {
            send("set_monthly", mapOf("enabled" to !c.monthly.enabled, "backfillEnabled" to c.monthly.backfillEnabled,
                "backfillPrice" to c.monthly.backfillPrice, "backfillMax" to c.monthly.backfillMaxPerMonth))
        }
        // backfill config
        context.method_27535(tr, Ui.colorize("§7Backfill price:"), px + 14, py + 70, 0xFFFFFF)
        context.method_27535(tr, Ui.colorize("§7max:"), px + 144, py + 70, 0xFFFFFF)
        btn(context, "§aSet", px + 206, py + 67, 36, mouseX, mouseY, 0xCC1EA64C.toInt()) {
            // Price and max fall back to their current values independently, so only a box that
            // parses changes its field.
            val p = priceF.method_1882().toLongOrNull() ?: c.monthly.backfillPrice; val m = maxF.method_1882().toIntOrNull() ?: c.monthly.backfillMaxPerMonth
            send("set_monthly", mapOf("enabled" to c.monthly.enabled, "backfillEnabled" to c.monthly.backfillEnabled, "backfillPrice" to p, "backfillMax" to m))
        }
        btn(context, if (c.monthly.backfillEnabled) "§abf ON" else "§cbf OFF", px + 246, py + 67, 38, mouseX, mouseY, 0xAA22324E.toInt()) {
            send("set_monthly", mapOf("enabled" to c.monthly.enabled, "backfillEnabled" to !c.monthly.backfillEnabled,
                "backfillPrice" to c.monthly.backfillPrice, "backfillMax" to c.monthly.backfillMaxPerMonth))
        }

        // day reward per-day
        context.method_27535(tr, Ui.colorize("§7Day #:"), px + 14, py + 100, 0xFFFFFF)
        context.method_27535(tr, Ui.colorize("§7Milestone days:"), px + 96, py + 100, 0xFFFFFF)
        btn(context, "§c✖", px + 218, py + 95, 16, mouseX, mouseY, 0xAA22324E.toInt()) {
            // If the milestone box does not parse, day 7 is the one removed.
            val d = msF.method_1882().toIntOrNull() ?: 7; send("month_remove_milestone", mapOf("days" to d))
        }
        // Milestones are sorted by days required, for example "7d, 14d, 28d", and then cut to 220
        // px with an ellipsis.
        val msList = c.monthly.milestones.sortedBy { it.daysRequired }.joinToString(", ") { "${it.daysRequired}d" }
        context.method_27535(tr, Ui.colorize("§7Milestones: §f${msList.ifBlank { "—" }.let { Ui.trimEllipsis(tr, it, 220) }}"), px + 14, py + 118, 0xFFFFFF)
        context.method_27535(tr, Ui.colorize("§8now ${c.monthly.backfillPrice}/${c.monthly.backfillMaxPerMonth}"), px + 14, py + 134, 0xFFFFFF)

        btn(context, "§aSet Day reward", px + 14, py + 196, 104, mouseX, mouseY, 0xCC1EA64C.toInt()) {
            // The day defaults to 1 when the day box does not parse, and "day" is merged into the
            // reward map.
            val r = reward() ?: return@btn; send("month_set_day", r + mapOf("day" to (dayF.method_1882().toIntOrNull() ?: 1)))
        }
        btn(context, "§cClr Day", px + 122, py + 196, 56, mouseX, mouseY, 0xAA22324E.toInt()) {
            send("month_clear_day", mapOf("day" to (dayF.method_1882().toIntOrNull() ?: 1)))
        }
        btn(context, "§a+ Milestone", px + 182, py + 196, 100, mouseX, mouseY, 0xCC1EA64C.toInt()) {
            val r = reward() ?: return@btn; send("month_add_milestone", r + mapOf("days" to (msF.method_1882().toIntOrNull() ?: 7)))
        }
    }

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        // On the Daily tab every wheel event goes to the tier scroller and is consumed, wherever
        // the mouse is.
        if (subTab == 1) { tierBar.scrolled(v); return true }
        return super.method_25401(mx, my, h, v)
    }
    override fun method_25403(mx: Double, my: Double, button: Int, dx: Double, dy: Double): Boolean {
        // Checked on every tab, so a scrollbar drag still completes after the tab changes.
        if (tierBar.dragged(my)) return true
        return super.method_25403(mx, my, button, dx, dy)
    }
    override fun method_25406(mx: Double, my: Double, button: Int): Boolean {
        if (tierBar.released()) return true
        return super.method_25406(mx, my, button)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // The order of checks is: tier scrollbar on the Daily tab, then the tabs, then the
            // registered controls. Only the left button is handled here.
            if (subTab == 1 && tierBar.clicked(mouseX, mouseY)) return true   // scrollbar tier
            tabRects.forEachIndexed { i, r -> if (hit(mouseX, mouseY, r)) { subTab = i; return true } }
            for ((r, a) in clickRects) if (hit(mouseX, mouseY, r)) { a(); return true }
        }
        return super.method_25402(mouseX, mouseY, button)
    }
    override fun method_25419() {
        // The sound plays and ClosePayload is sent before the superclass close runs.
        CheckinSounds.closeMenu()
        ClientPlayNetworking.send(ClosePayload())
        super.method_25419()
    }
    override fun method_25421() = false

    /**
     * Edges are inclusive on all sides. Each successful hit plays the click sound, including hits
     * on tabs.
     */
    private fun hit(mouseX: Double, mouseY: Double, b: IntArray): Boolean =
        (mouseX >= b[0] && mouseX <= b[0] + b[2] && mouseY >= b[1] && mouseY <= b[1] + b[3])
            .also { if (it) CheckinSounds.click() }
}
