/*
 * Draws a six-tab streamer admin panel from the admin JSON held in StClientState, and sends each
 * admin action through StNet. Each frame method_25394 clears hits, then lays out the header, the
 * tab strip, a clipped scrolling body and the footer. Each draw method both paints its rows and
 * registers StHit rectangles, and method_25402 runs the last-registered hit that contains the
 * pointer. Scrolling lags by one frame: the height a tab reports through noteContent is kept in
 * measuredH and fed to sbar.tick on the next frame. The nine text fields live across frames and
 * tabs, are filled from the config only while empty, and are read back by saveSettings.
 */
package dev.zalmevex.client

import com.google.gson.JsonObject
import dev.ixvonor.ui.HTextField
import dev.ixvonor.ui.HUi
import dev.melrito.client.GameUi
import dev.melrito.client.SmoothBar
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437
import kotlin.math.min

/** Streamer admin screen: Live, Tiers, Weekly, Settings, Players and System tabs. */
@Environment(EnvType.CLIENT)
class StAdminScreen(private val parent: class_437?) : class_437(class_2561.method_43470("Streamer Admin")) {
    override fun method_25421() = false

    /**
     * The index of each name here is the tab value that the when block in method_25394 dispatches
     * on, so reordering this list changes which draw method a button opens.
     */
    private val tabs = listOf("Live", "Tiers", "Weekly", "Settings", "Players", "System")
    private var tab = 0
    /**
     * Rebuilt from scratch every frame. method_25402 walks it backwards, so a rectangle added
     * later wins over an earlier one that overlaps it.
     */
    private val hits = ArrayList<StHit>()
    /**
     * A pixel offset taken from sbar.tick. The scrolling tabs subtract it from their starting row
     * y.
     */
    private var scroll = 0
    private val sbar = SmoothBar(14f)
    /**
     * Reset to the body height each frame before the tab draws, so a tab that never calls
     * noteContent (System, or an empty Live list) reports exactly one screen of content.
     */
    private var contentH = 0
    private var viewH = 0
    /**
     * Shown in the footer. Check now, Start test and Save set it, and nothing in this class clears
     * it again.
     */
    private var status = ""
    /**
     * Makes admin_open go out once per screen instance even if method_25426 runs again.
     */
    private var loaded = false

    /** Total content height measured on the previous frame; drives the scrollbar. */
    private var measuredH = 0

    /** Records the total content height from where the last row ended. */
    private fun noteContent(endRy: Int, top: Int) { contentH = endRy + scroll - top }

    /**
     * The 0,0 positions are placeholders: drawSettings and drawSystem assign x and y on every
     * frame they show a field.
     */
    private val fPrefix = HTextField(0, 0, 120, 15, "Craftopia", 32)
    private val fMinViewers = HTextField(0, 0, 44, 15, "1", 4, true)
    private val fResetHour = HTextField(0, 0, 44, 15, "0", 2, true)
    private val fWeeklyTop = HTextField(0, 0, 44, 15, "1", 2, true)
    private val fPoll = HTextField(0, 0, 44, 15, "60", 4, true)
    private val fWebhook = HTextField(0, 0, 190, 15, "Discord webhook URL", 300)
    private val fApiKey = HTextField(0, 0, 190, 15, "YouTube API key (ไม่ใส่ก็ได้)", 120)
    /**
     * This is the only field not backed by a config key. loadFields puts 179 back only when it has
     * been emptied.
     */
    private val fTestMinutes = HTextField(0, 0, 44, 15, "179", 4, true)
    private val fBadgeMs = HTextField(0, 0, 54, 15, "351", 4, true)

    override fun method_25426() {
        if (!loaded) {
            loaded = true
            StNet.send("admin_open")
        }
        // Runs on every call, because loadFields only fills fields that are empty and so keeps
        // text the user has typed.
        loadFields()
    }

    /**
     * Refills only empty fields, so admin data that arrives after opening fills the form without
     * overwriting edits.
     */
    fun onSync() = loadFields()

    /**
     * This stays null until the admin state holds a config object. Every caller either returns
     * early or falls back to defaults.
     */
    private fun cfg(): JsonObject? = StClientState.admin?.getAsJsonObject("config")

    private fun loadFields() {
        // With no config, nothing is filled. The fields stay empty until a later call finds one.
        val c = cfg() ?: return
        // A field the user clears is refilled from the config on the next sync, for example an
        // emptied prefix becomes the saved titlePrefix again.
        if (fPrefix.text.isEmpty()) fPrefix.text = c.get("titlePrefix")?.asString ?: "Craftopia"
        if (fMinViewers.text.isEmpty()) fMinViewers.text = (c.get("minViewers")?.asInt ?: 1).toString()
        if (fResetHour.text.isEmpty()) fResetHour.text = (c.get("dailyResetHour")?.asInt ?: 0).toString()
        if (fWeeklyTop.text.isEmpty()) fWeeklyTop.text = (c.get("weeklyTop")?.asInt ?: 1).toString()
        if (fPoll.text.isEmpty()) fPoll.text = (c.get("pollSeconds")?.asInt ?: 60).toString()
        if (fWebhook.text.isEmpty()) fWebhook.text = c.get("discordWebhook")?.asString ?: ""
        if (fApiKey.text.isEmpty()) fApiKey.text = c.get("youtubeApiKey")?.asString ?: ""
        if (fTestMinutes.text.isEmpty()) fTestMinutes.text = "179"
        if (fBadgeMs.text.isEmpty()) fBadgeMs.text = (c.get("badgeFrameMs")?.asInt ?: 351).toString()
    }

    /**
     * This is a new list on each call, in a fixed order shared by key dispatch, click dispatch and
     * focus clearing.
     */
    private fun fields() = listOf(fPrefix, fMinViewers, fResetHour, fWeeklyTop, fPoll, fWebhook, fApiKey, fTestMinutes, fBadgeMs)

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(ctx, mouseX, mouseY, delta)
        hits.clear()
        // The panel is capped at 400x250 and otherwise keeps a 10px margin. On a 300-wide screen,
        // w = 280 and x = 10.
        val w = min(400, field_22789 - 20)
        val h = min(250, field_22790 - 20)
        val x = (field_22789 - w) / 2
        val y = (field_22790 - h) / 2
        GameUi.panel(ctx, x, y, w, h)
        ctx.method_25303(field_22793, "§7‹ Back", x + 8, y + 7, 0xFFFFFF)
        hits.add(StHit(x + 6, y + 5, 44, 12) { method_25419() })
        GameUi.title(ctx, field_22793, "STREAMER ADMIN", x + w / 2, y + 7 - 4)

        val pad = 8
        val ix = x + pad
        val iw = w - pad * 2
        val gap = 3
        // The tabs split the inner width equally after the gaps. With w = 400: iw = 384, and tw =
        // (384 - 15) / 6 = 61 by integer division.
        val tw = (iw - (tabs.size - 1) * gap) / tabs.size
        val ty = y + 22
        tabs.forEachIndexed { i, name ->
            val tx = ix + i * (tw + gap)
            HUi.button(ctx, field_22793, tx, ty, tw, 16, mouseX, mouseY, if (i == tab) -298551080 else -1440599474, name)
            // measuredH is zeroed so the previous tab's height does not size the scrollbar for one
            // frame. Fields are unfocused so typing does not go to a field on a hidden tab.
            hits.add(StHit(tx, ty, tw, 16) { HUi.click(); tab = i; scroll = 0; sbar.jump(0); measuredH = 0; fields().forEach { it.focused = false } })
        }

        val bodyY = ty + 22
        val footerY = y + h - 22
        // With h = 250: bodyY = y + 44 and footerY = y + 228, so bodyH = 180.
        val bodyH = footerY - bodyY - 4
        viewH = bodyH
        // The current tab's height is only known after it draws, so the scroll position is clamped
        // against last frame's measuredH.
        scroll = sbar.tick(measuredH, viewH)
        // Rows report their end via noteContent(); total height = end + scroll - bodyY.
        contentH = bodyH
        // Parks every field far above the screen. A field this tab does not lay out is then not
        // left at its last on-screen position.
        fields().forEach { it.y = -10000 }
        // Tab content is drawn between this call and method_44380 with the body rectangle. Each
        // tab still skips rows outside the body itself.
        ctx.method_44379(ix, bodyY, ix + iw, bodyY + bodyH)
        when (tab) {
            0 -> drawLive(ctx, ix, bodyY, iw, bodyH, mouseX, mouseY)
            1 -> drawTiers(ctx, ix, bodyY, iw, bodyH, mouseX, mouseY)
            2 -> drawWeekly(ctx, ix, bodyY, iw, bodyH, mouseX, mouseY)
            3 -> drawSettings(ctx, ix, bodyY, iw, bodyH, mouseX, mouseY)
            4 -> drawPlayers(ctx, ix, bodyY, iw, bodyH, mouseX, mouseY)
            5 -> drawSystem(ctx, ix, bodyY, iw, bodyH, mouseX, mouseY)
        }
        ctx.method_44380()
        // This captures what the tab reported through noteContent, for sbar.tick on the next
        // frame.
        measuredH = contentH
        sbar.render(ctx, ix + iw + 2, bodyY, viewH, mouseX, mouseY)

        // Footer
        if (status.isNotEmpty()) {
            // The status text is cut 180px short of the inner width so it does not run under the
            // footer buttons.
            ctx.method_25303(field_22793, HUi.trimW(field_22793, status, iw - 180), ix, footerY + 4, 0xFFFFFF)
        }
        // Done sits at the right edge. On the Settings tab only, Save is placed 74px to its left.
        var fx = x + w - pad - 70
        HUi.button(ctx, field_22793, fx, footerY, 70, 16, mouseX, mouseY, -298551080, "Done")
        hits.add(StHit(fx, footerY, 70, 16) { HUi.click(); method_25419() })
        if (tab == 3) {
            fx -= 74
            HUi.button(ctx, field_22793, fx, footerY, 70, 16, mouseX, mouseY, -870406580, "Save")
            hits.add(StHit(fx, footerY, 70, 16) { HUi.click(); saveSettings() })
        }
        super.method_25394(ctx, mouseX, mouseY, delta)
    }

    // ---- tabs --------------------------------------------------------------

    private fun drawLive(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int) {
        // Each session object is read for live, name, channel, test, daySeconds, viewers, reason
        // and uuid.
        val sessions = StClientState.admin?.getAsJsonArray("sessions")
        if (sessions == null || sessions.isEmpty) {
            ctx.method_25303(field_22793, "§8ยังไม่มีใครเชื่อมช่องอยู่", x, y, 0xFFFFFF); return
        }
        var ry = y - scroll
        for (el in sessions) {
            val o = el.asJsonObject
            val rowH = 26
            if (ry + rowH >= y && ry <= y + h) {
                ctx.method_25294(x, ry, x + w, ry + rowH - 2, 0x33000000)
                val live = o.get("live").asBoolean
                val dot = if (live) "§c●" else "§8●"
                val head = "$dot §f${o.get("name").asString} §7${o.get("channel").asString}" +
                    (if (o.get("test").asBoolean) " §d[TEST]" else "")
                ctx.method_25303(field_22793, HUi.trimW(field_22793, head, w - 150), x + 4, ry + 3, 0xFFFFFF)
                // Whole minutes by integer division, so 3599 seconds shows as 59.
                val secs = o.get("daySeconds").asInt
                val v = o.get("viewers").asInt
                // A negative viewer count is shown as a dash. A session that is not live shows its
                // reason text in place of the counting label.
                val sub = "§7วันนี้ §f${secs / 60} น.§7  คนดู §f${if (v >= 0) v else "-"}§7  " +
                    (if (live) "§aนับอยู่" else "§e${o.get("reason").asString}")
                ctx.method_25303(field_22793, HUi.trimW(field_22793, sub, w - 150), x + 4, ry + 14, 0xFFFFFF)

                // The uuid is captured in the lambda, so the click stops this row's session even
                // though hits are rebuilt each frame.
                val uuid = o.get("uuid").asString
                val bx = x + w - 56
                if (ry >= y && ry + rowH <= y + h) {
                    HUi.button(ctx, field_22793, bx, ry + 5, 52, 14, mouseX, mouseY, -859819970, "Stop")
                    hits.add(StHit(bx, ry + 5, 52, 14) {
                        HUi.click(); StNet.send("admin_stop") { addProperty("uuid", uuid) }
                    })
                }
            }
            // ry advances for culled rows too, so the reported height covers every session.
            ry += rowH
        }
        // ry equals y - scroll + n * 26, so contentH is n * 26. Five sessions give 130.
        noteContent(ry, y); return
    }

    private fun drawTiers(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int) {
        val tiers = cfg()?.getAsJsonArray("tiers")
        var ry = y - scroll
        if (tiers != null) {
            for (el in tiers) {
                val o = el.asJsonObject
                val minutes = o.get("minutes").asInt
                // A tier without a rewards array counts as 0 items.
                val count = o.getAsJsonArray("rewards")?.size() ?: 0
                val rowH = 18
                if (ry + rowH >= y && ry <= y + h) {
                    ctx.method_25294(x, ry, x + w, ry + rowH - 2, 0x33000000)
                    ctx.method_25303(field_22793, "§fครบ §e$minutes§f นาที §7— $count ชิ้น", x + 4, HUi.centerY(field_22793, ry, rowH - 2), 0xFFFFFF)
                    if (ry >= y && ry + rowH <= y + h) {
                        var bx = x + w - 52
                        HUi.button(ctx, field_22793, bx, ry + 1, 48, 14, mouseX, mouseY, -859819970, "Del")
                        // The tier's minutes value is the only thing sent to identify the tier to
                        // delete.
                        hits.add(StHit(bx, ry + 1, 48, 14) { HUi.click(); StNet.send("admin_del_tier") { addProperty("minutes", minutes) } })
                        bx -= 52
                        HUi.button(ctx, field_22793, bx, ry + 1, 48, 14, mouseX, mouseY, -298551080, "Edit")
                        hits.add(StHit(bx, ry + 1, 48, 14) {
                            HUi.click()
                            // The tier editor gets this screen as parent, the tier's minutes, a
                            // null fourth argument and the current rewards. The Weekly tab passes
                            // null and a rank in those two places instead.
                            field_22787?.method_1507(StRewardScreen(this, "ชั้น $minutes นาที", minutes, null, o.getAsJsonArray("rewards")))
                        })
                    }
                }
                ry += rowH
            }
        }
        // The add button sits 4px below the last row and is drawn only when it fits wholly in the
        // body. Its 16px height plus 4px margin is why the content ends at ay + 20.
        val ay = ry + 4
        if (ay + 16 <= y + h) {
            HUi.button(ctx, field_22793, x, ay, 110, 16, mouseX, mouseY, -870406580, "+ Add tier")
            // A new tier opens with minutes 0 and no rewards array.
            hits.add(StHit(x, ay, 110, 16) { HUi.click(); field_22787?.method_1507(StRewardScreen(this, "ชั้นใหม่", 0, null, null)) })
        }
        noteContent(ay + 20, y); return
    }

    private fun drawWeekly(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int) {
        // The rank count comes from the saved config, not from fWeeklyTop, so an edited value
        // shows here only once the config holds it. A value below 1 draws no rows.
        val top = cfg()?.get("weeklyTop")?.asInt ?: 1
        // The header line scrolls together with the rank rows.
        ctx.method_25303(field_22793, "§7แจกรางวัลถึงอันดับ §e$top §7(แก้ได้ในแท็บ Settings)", x, y - scroll, 0xFFFFFF)
        val arr = cfg()?.getAsJsonArray("weeklyRewards")
        var ry = y + 14 - scroll
        // Ranks are drawn 1..top and scroll; rows wholly outside the view are skipped but still
        // advance ry, the Edit button shows only on a row wholly in view, and a rank with no entry
        // shows 0 items.
        for (rank in 1..top) {
            if (ry + 18 < y || ry > y + h) { ry += 18; continue }
            // This is a linear search per visible rank. The first entry with a matching rank is
            // used.
            val entry = arr?.firstOrNull { it.asJsonObject.get("rank").asInt == rank }?.asJsonObject
            val count = entry?.getAsJsonArray("rewards")?.size() ?: 0
            ctx.method_25294(x, ry, x + w, ry + 16, 0x33000000)
            ctx.method_25303(field_22793, "§fอันดับ §e$rank §7— $count ชิ้น", x + 4, HUi.centerY(field_22793, ry, 16), 0xFFFFFF)
            if (ry >= y && ry + 18 <= y + h) {
                val bx = x + w - 52
                HUi.button(ctx, field_22793, bx, ry + 1, 48, 14, mouseX, mouseY, -298551080, "Edit")
                hits.add(StHit(bx, ry + 1, 48, 14) {
                    HUi.click()
                    field_22787?.method_1507(StRewardScreen(this, "รางวัลอันดับ $rank", null, rank, entry?.getAsJsonArray("rewards")))
                })
            }
            ry += 18
        }
        // contentH is 14 + top * 18, so three ranks give 68.
        noteContent(ry, y)
    }

    private fun drawSettings(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int) {
        // Without config nothing is drawn and contentH stays at the body height.
        val c = cfg() ?: return
        // One layout cursor (ry) for labels/toggles/fields so they can't drift apart; a
        // field's real y is only published when its row is on screen.
        var ry = y - scroll
        // visible() reads ry at call time, so it answers for the row currently being laid out.
        fun visible() = ry >= y && ry + 15 <= y + h
        fun label(t: String) = ctx.method_25303(field_22793, t, x, ry + 4, 0xFFFFFF)
        fun toggle(name: String, key: String) {
            label("§7$name")
            // A missing key is shown as OFF.
            val on = c.get(key)?.asBoolean ?: false
            val bx = x + 190
            HUi.button(ctx, field_22793, bx, ry, 54, 15, mouseX, mouseY, if (on) -870406580 else -1440599474, if (on) "ON" else "OFF")
            // The click flips the key in the cached config object itself. Nothing is sent until
            // Save, which copies these booleans out of the same object.
            if (visible()) hits.add(StHit(bx, ry, 54, 15) { HUi.click(); c.addProperty(key, !on) })
            ry += 19
        }
        fun field(name: String, f: HTextField) {
            label("§7$name")
            f.x = x + 190
            // A field scrolled out of view is parked off screen, as in method_25394.
            f.y = if (visible()) ry else -10000
            if (visible()) f.render(ctx, field_22793)
            ry += 19
        }
        // There are 17 rows of 19px each in this order, so the reported content height is 323.
        toggle("Enabled", "enabled")
        field("คำนำหน้าหัวข้อไลฟ์", fPrefix)
        toggle("Require Prefix", "requireTitlePrefix")
        toggle("บังคับมีชื่อ MC ในหัวข้อ", "requireMcName")
        toggle("เปิดเกณฑ์คนดูขั้นต่ำ", "minViewersEnabled")
        field("คนดูขั้นต่ำ", fMinViewers)
        field("ชั่วโมงรีเซ็ตรายวัน", fResetHour)
        field("แจกถึงอันดับ", fWeeklyTop)
        field("ตรวจทุกกี่วินาที", fPoll)
        toggle("Announce In Chat", "announceInChat")
        toggle("Live Icon: TAB", "tabBadge")
        toggle("Live Icon: Nametag", "nameplateBadge")
        toggle("Live Icon: Chat", "chatBadge")
        field("ความเร็วไอคอน (ms/เฟรม)", fBadgeMs)
        toggle("เด้งจอเพลงตอนเริ่มไลฟ์", "musicPopupOnStart")
        field("Discord webhook", fWebhook)
        field("YouTube API key", fApiKey)
        noteContent(ry, y); return
    }

    private fun drawPlayers(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int) {
        val players = StClientState.admin?.getAsJsonArray("players")
        var ry = y - scroll
        if (players != null) {
            for (el in players) {
                val o = el.asJsonObject
                val rowH = 18
                if (ry + rowH >= y && ry <= y + h) {
                    ctx.method_25294(x, ry, x + w, ry + rowH - 2, 0x33000000)
                    val banned = o.get("banned").asBoolean
                    val nm = (if (banned) "§c" else "§f") + o.get("name").asString
                    // Trimmed so a long line can't run under the ban button.
                    val line = "$nm §7${o.get("channel").asString}  §7วันนี้ §f${o.get("daySeconds").asInt / 60}น. §7สัปดาห์ §f${o.get("weekSeconds").asInt / 60}น."
                    // The line is trimmed to w - 60 so it stays clear of the 48px button at the
                    // right edge.
                    ctx.method_25303(field_22793, HUi.trimW(field_22793, line, w - 60), x + 4, HUi.centerY(field_22793, ry, rowH - 2), 0xFFFFFF)
                    if (ry >= y && ry + rowH <= y + h) {
                        val uuid = o.get("uuid").asString
                        // The row hit stops 56px short of the right edge. The ban button is added
                        // afterwards, so it wins the reversed search anyway.
                        hits.add(StHit(x, ry, w - 56, rowH - 2) {
                            HUi.click(); StNet.send("admin_history") { addProperty("uuid", uuid) }
                        })
                        val bx = x + w - 52
                        HUi.button(ctx, field_22793, bx, ry + 1, 48, 14, mouseX, mouseY, if (banned) -870406580 else -859819970, if (banned) "Unban" else "Ban")
                        hits.add(StHit(bx, ry + 1, 48, 14) {
                            HUi.click()
                            // Sends the opposite of the banned state this row currently shows.
                            StNet.send("admin_ban") { addProperty("uuid", uuid); addProperty("banned", !banned) }
                        })
                    }
                }
                ry += rowH
            }
        }
        noteContent(ry, y); return
    }

    private fun drawSystem(ctx: class_332, x: Int, y: Int, w: Int, h: Int, mouseX: Int, mouseY: Int) {
        // One layout cursor shared by every line.
        var ry = y
        fun line(t: String) { ctx.method_25303(field_22793, HUi.trimW(field_22793, t, w), x, ry, 0xFFFFFF); ry += 11 }
        val s = StClientState.admin?.getAsJsonObject("system") ?: run {
            // Without a system object, only this line is drawn and the buttons are skipped.
            line("§8ไม่มีข้อมูล"); return
        }
        val last = s.get("lastPollMs").asLong
        // A value of zero or below means no poll yet. Otherwise the age is in whole seconds: 12500
        // ms gives 12.
        val ago = if (last <= 0) "ยังไม่เคย" else "${(System.currentTimeMillis() - last) / 1000} วิที่แล้ว"
        line("§7ตรวจล่าสุด: §f$ago")
        line("§7ตรวจไปแล้ว §f${s.get("polls").asLong}§7 รอบ  ล้มเหลว §c${s.get("failures").asLong}")
        if (s.get("driftKnown").asBoolean) {
            val d = s.get("clockDrift").asLong
            // Drift beyond 60 seconds either way is coloured red.
            val col = if (kotlin.math.abs(d) > 60) "§c" else "§a"
            line("§7นาฬิกาเซิร์ฟเทียบ TikTok: $col$d วินาที")
        } else line("§7นาฬิกาเซิร์ฟเทียบ TikTok: §8ยังไม่ทราบ")
        line("§7Mail: ${if (s.get("mailAvailable").asBoolean) "§aพร้อม" else "§cไม่พบมอด"}")
        line("§7Music popup: ${if (s.get("musicAvailable").asBoolean) "§aพร้อม" else "§cไม่พบมอด"}")
        val err = s.get("lastError").asString
        if (err.isNotEmpty()) line("§7ผิดพลาดล่าสุด: §c$err")
        // bindNote is optional, unlike the other keys read above, and is shown only when
        // non-empty.
        val bind = s.get("bindNote")?.asString ?: ""
        if (bind.isNotEmpty()) line("§7ผูกช่องล่าสุด: §f$bind")

        ry += 4
        HUi.button(ctx, field_22793, x, ry, 110, 16, mouseX, mouseY, -298551080, "Check now")
        hits.add(StHit(x, ry, 110, 16) { HUi.click(); StNet.send("admin_check_now"); status = "§aสั่งตรวจแล้ว" })
        ry += 22
        line("§eโหมดทดสอบ §7— ปลอมสถานะไลฟ์ให้ตัวเอง")
        ctx.method_25303(field_22793, "§7เริ่มที่ (นาที)", x, ry + 4, 0xFFFFFF)
        // This field is given a position only here. Every other tab leaves it parked by
        // method_25394.
        fTestMinutes.x = x + 76; fTestMinutes.y = ry; fTestMinutes.render(ctx, field_22793)
        HUi.button(ctx, field_22793, x + 128, ry, 96, 15, mouseX, mouseY, -870406580, "Start test")
        hits.add(StHit(x + 128, ry, 96, 15) {
            HUi.click()
            // Text that is not a number becomes 0 and sends seconds 0. The default 179 sends
            // 10740.
            val mins = fTestMinutes.text.toIntOrNull() ?: 0
            StNet.send("admin_test") { addProperty("seconds", mins * 60) }
            status = "§aเปิดโหมดทดสอบแล้ว"
        })
        ry += 20
        line("§8ระบบจะนับต่อจากเวลานี้ทันที — ใช้ดูว่าชั้นรางวัลเด้งถูกไหม")
    }

    private fun saveSettings() {
        // Without config, nothing is sent and the status is left unchanged.
        val c = cfg() ?: return
        val body = JsonObject()
        // Each boolean is copied only if the cached config has that key.
        listOf("enabled", "requireTitlePrefix", "requireMcName", "minViewersEnabled", "announceInChat",
            "tabBadge", "nameplateBadge", "chatBadge", "musicPopupOnStart").forEach { k ->
            c.get(k)?.let { body.addProperty(k, it.asBoolean) }
        }
        body.addProperty("titlePrefix", fPrefix.text)
        // A numeric field that does not parse is left out of the body rather than sent. The prefix
        // is sent untrimmed, while the webhook and key are trimmed.
        fMinViewers.text.toIntOrNull()?.let { body.addProperty("minViewers", it) }
        fResetHour.text.toIntOrNull()?.let { body.addProperty("dailyResetHour", it) }
        fWeeklyTop.text.toIntOrNull()?.let { body.addProperty("weeklyTop", it) }
        fPoll.text.toIntOrNull()?.let { body.addProperty("pollSeconds", it) }
        fBadgeMs.text.toIntOrNull()?.let { body.addProperty("badgeFrameMs", it) }
        body.addProperty("discordWebhook", fWebhook.text.trim())
        body.addProperty("youtubeApiKey", fApiKey.text.trim())
        StNet.send("admin_save_config", body)
        // The status is set right after sending, not on any reply.
        status = "§aบันทึกแล้ว"
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // The scrollbar takes the click before any button or field.
            if (sbar.clicked(mouseX, mouseY)) return true
            // Every field gets the click without consuming it, so a hit under the pointer still
            // runs afterwards.
            fields().forEach { it.click(mouseX, mouseY) }
            // Walking backwards gives precedence to the hits registered last in the frame.
            for (i in hits.indices.reversed()) {
                if (hits[i].inside(mouseX, mouseY)) { hits[i].action(); return true }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        // Wheel input always goes to the scrollbar and is always reported as handled.
        sbar.wheel(verticalAmount); return true
    }
    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        if (sbar.dragged(mouseY)) return true
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY)
    }
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (sbar.released()) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        // any stops at the first field that accepts the character.
        if (fields().any { it.charTyped(chr) }) return true
        return super.method_25400(chr, modifiers)
    }
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // If a field's keyPressed returns true for Escape, the screen does not close.
        if (fields().any { it.keyPressed(keyCode) }) return true
        // 256 = Escape
        if (keyCode == 256) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() {
        // Returns to the screen passed in at construction, which may be null.
        field_22787?.method_1507(parent)
    }
}
