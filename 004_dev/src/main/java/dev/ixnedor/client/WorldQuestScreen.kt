/*
 * Draws a scaled two-tab World Quest screen from the client-side snapshot ClientWqState.view and
 * turns clicks into WqActionPayload packets. Each render pass clears the hit list, pushes a pose
 * scaled by sc, then draws either the quest tab or, for ops, the admin tab. Every clickable area
 * registers a Hit with its action during drawing. The mouse handlers divide raw coordinates by sc,
 * check sliders and the active scrollbar first, and then test the hits left by the latest render.
 * Slider values stay on the client while dragging and are sent once on release.
 */
package dev.ixnedor.client

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import dev.braralin.client.HeadIcon
import dev.ixnedor.config.WqView
import dev.ixnedor.network.WqActionPayload
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller

import java.util.Locale
import java.util.UUID

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * World Quest screen.
 *   Quest — quest card with progress, leaderboard and a "You" panel with a
 *           Rewards button (separate screen).
 *   Admin — quest controls, board placement and sliders, quest/queue list and
 *           + New Quest via the editor.
 * Mouse coords are divided by [sc] because the UI renders in a scaled pose.
 */
@Environment(EnvType.CLIENT)
class WorldQuestScreen : class_437(class_2561.method_43470("World Quest")) {

    /**
     * Panel size in scaled units. method_25426 fits W+8 by H+8 into the window and centres a W by
     * H panel.
     */
    private val W = 400
    private val H = 262
    private val PAD = 12
    /**
     * Row pitch shared by both scrollers and both list painters. List heights are rounded down to
     * whole multiples of it.
     */
    private val ROW = 16

    /**
     * sc, px and py are only set by method_25426. Drawing and every mouse handler read them, and
     * px and py are in scaled units.
     */
    private var sc = 1f
    private var px = 0
    private var py = 0

    /**
     * tab 1 is honoured only while view.isOp is true. Render and activeBar both recheck isOp, so a
     * player who loses op falls back to the quest tab and its scroller.
     */
    private var tab = 0           // 0 player, 1 admin
    private var adminMode = 0     // 0 quests, 1 queue

    // Scrollers for the leaderboard and the admin list.
    private var lbBar = GridScroller(1, 6, ROW)
    /**
     * Both scrollers are replaced by a fresh GridScroller whenever the computed list height yields
     * a different visible row count, for example after a resize.
     */
    private var adBar = GridScroller(1, 4, ROW)

    /**
     * Clickable rectangle in scaled coordinates. The press test includes the left and top edges
     * but excludes the right and bottom edges.
     */
    private class Hit(val x: Int, val y: Int, val w: Int, val h: Int, val action: () -> Unit)
    private val hits = ArrayList<Hit>() // rebuilt each frame

    // ── slider drag (client-side value while dragging, sent on release) ──
    private var dragSlider = -1          // -1 none, 0 size, 1 tilt
    /**
     * Current slider values. Each frame renderAdmin overwrites them from the nearest board, except
     * the one being dragged, so an in-progress drag is not snapped back.
     */
    private var sizeVal = 1f
    private var tiltVal = 0f
    /**
     * Track x and width are recorded by slider() during render. Press and drag map mouse x through
     * them, and a zero width skips the press test.
     */
    private var sizeTX = 0; private var sizeTW = 0
    private var tiltTX = 0; private var tiltTW = 0
    /**
     * Top of the slider row. A press from 3 above it to 13 below it counts as on the row.
     */
    private var sliderY = 0

    override fun method_25421(): Boolean = false

    /**
     * Example: if fitScale returns 2 for a 1000×600 window, px = (500−400)/2 = 50 and py =
     * (300−262)/2 = 19.
     */
    override fun method_25426() {
        sc = GameUi.fitScale(field_22789, field_22790, W + 8, H + 8)
        px = ((field_22789 / sc).toInt() - W) / 2
        py = ((field_22790 / sc).toInt() - H) / 2
    }

    /**
     * If s already fits, it is returned unchanged. Otherwise characters are dropped from the end
     * until s plus an ellipsis fits, and if nothing fits only the ellipsis is returned.
     */
    private fun trimW(s: String, maxW: Int): String {
        if (field_22793.method_1727(s) <= maxW) return s
        var t = s
        while (t.isNotEmpty() && field_22793.method_1727("$t…") > maxW) t = t.dropLast(1)
        return "$t…"
    }

    /**
     * Remaining whole seconds are clamped at 0, and only the two largest non-zero units are shown.
     * Example: 93,780 s gives d=1, h=2, m=3, so the day/hour form is used; 59 s falls to the
     * seconds form.
     */
    private fun countdown(target: Long): String {
        val total = ((target - System.currentTimeMillis()) / 1000).coerceAtLeast(0L)
        val d = total / 86400; val h = (total % 86400) / 3600; val m = (total % 3600) / 60
        return when {
            d > 0L -> "§f${d} วัน ${h} ชม."
            h > 0L -> "§f${h} ชม. ${m} นาที"
            m > 0L -> "§f${m} นาที"
            else -> "§f${total % 60} วิ"
        }
    }

    /**
     * Accent ids map to shared styles. NAVY, VIOLET and any unknown id fall back to SECONDARY.
     */
    private fun styleOf(accent: Int): GameUi.Style = when (accent) {
        GREEN -> GameUi.Style.SUCCESS
        RED -> GameUi.Style.DANGER
        AZURE -> GameUi.Style.PRIMARY
        else -> GameUi.Style.SECONDARY
    }

    /** Skeuomorphic button on the shared style; disabled → subtle deep-inset. */
    private fun btn(c: class_332, x: Int, y: Int, w: Int, h: Int, mx: Int, my: Int, accent: Int, label: String, enabled: Boolean = true, action: () -> Unit) {
        // Colour codes (§ plus one character) are stripped because both branches draw plain text.
        val plain = label.replace(Regex("§."), "")
        if (enabled) {
            GameUi.button(c, field_22793, x, y, w, h, plain, styleOf(accent), mx, my)
            hits.add(Hit(x, y, w, h, action))
        } else {
            GameUi.soft(c, x, y, x + w, y + h, 0xFF222226.toInt(), 1.1f, 0.88f)
            GameUi.frame(c, x, y, w, h, 0xFF303036.toInt())
            GameUi.centerText(c, field_22793, plain.uppercase(), x, y, w, h - 1, 0x6A6A70)
        }
    }

    private fun tabBtn(c: class_332, x: Int, y: Int, w: Int, label: String, sel: Boolean, mx: Int, my: Int, action: () -> Unit) {
        GameUi.button(c, field_22793, x, y, w, 14, label, if (sel) GameUi.Style.PRIMARY else GameUi.Style.SECONDARY, mx, my)
        hits.add(Hit(x, y, w, 14, action))
    }

    /**
     * Content starts below the title. Ops get 20 extra pixels for the tab row drawn at py+PAD+18.
     */
    private fun contentTop(): Int = py + PAD + 18 + (if (ClientWqState.view.isOp) 20 else 0)

    override fun method_25394(c: class_332, realX: Int, realY: Int, delta: Float) {
        // Hits must be cleared before drawing, or rectangles from the previous frame would still
        // catch clicks.
        hits.clear()
        method_25420(c, realX, realY, delta)
        c.method_51448().method_22903()
        c.method_51448().method_22905(sc, sc, 1f)
        // The mouse is divided by sc so that hover tests in the buttons match the scaled drawing
        // coordinates.
        val mx = (realX / sc).toInt()
        val my = (realY / sc).toInt()

        GameUi.panel(c, px, py, W, H)
        val v = ClientWqState.view
        c.method_51433(field_22793, "‹ ESC", px + PAD, py + PAD, 0x8A8A92, false)
        // The ESC label's hit box is padded by 2 pixels on the top and left around the text.
        hits.add(Hit(px + PAD - 2, py + PAD - 2, 36, 12) { method_25419() })
        GameUi.title(c, field_22793, "WORLD QUEST", px + W / 2, py + PAD)

        if (v.isOp) {
            val ty = py + PAD + 18
            tabBtn(c, px + PAD, ty, 70, "Quest", tab == 0, mx, my) { tab = 0 }
            tabBtn(c, px + PAD + 74, ty, 70, "Admin", tab == 1, mx, my) { tab = 1 }
        }
        // Exactly one tab body is drawn. The pose is popped afterwards so later drawing is
        // unscaled.
        if (tab == 1 && v.isOp) renderAdmin(c, mx, my) else renderQuest(c, mx, my)
        c.method_51448().method_22909()
    }

    /** Quest tab: big quest card on top, leaderboard + You below. */
    private val CARD_H = 72
    /**
     * Leaderboard width. The You panel takes the rest of the card width, less a 6-pixel gap.
     */
    private val LB_W = 236
    private fun lowerTop(): Int = contentTop() + CARD_H + 6
    /** Leaderboard list top (below its header) + height (aligned to rows). */
    private fun lbListTop(): Int = lowerTop() + 14
    /**
     * Example for an op with py=19: contentTop=69, lowerTop=147, listTop=161, bottom=269, so
     * (269−161)=108 rounds down to 6 rows = 96.
     */
    private fun lbListH(): Int = ((py + H - PAD) - lbListTop()) / ROW * ROW

    /** Two Thai lines: the objective and the reward tiers, built from the active
     *  quest JSON's top-level fields (type/speciesFilter/typeFilter/pctA/pctB). */
    private fun detailLines(json: String): Pair<String, String> {
        // Unparseable or non-object JSON yields two empty strings, which renderQuest treats as no
        // objective line.
        val obj = runCatching { JsonParser.parseString(json).asJsonObject }.getOrNull() ?: return "" to ""
        // A missing or non-string type is treated as CATCH. Unknown types are shown verbatim as
        // the verb.
        val type = runCatching { obj.get("type").asString }.getOrDefault("CATCH")
        val verb = when (type) {
            "CATCH" -> "จับโปเกม่อน"
            "DEFEAT" -> "ปราบโปเกม่อน"
            "FISHING" -> "ตกโปเกม่อน"
            "DONATE" -> "บริจาคไอเทมที่ NPC"
            else -> type
        }
        // Target — DONATE has no species/type filter, so it points to the Info table.
        val filter = if (type == "DONATE") {
            "ไอเทมตามตาราง Info"
        } else {
            // Species entries keep only the text after the first colon and get a capital first
            // letter, e.g. "ns:abc" becomes "Abc". Entries without a colon are kept whole.
            val species = detailLinesList(obj, "speciesFilter").map { it.substringAfter(':').capitalizeFirst() }
            val breeds = detailLinesList(obj, "typeFilter").map { it.capitalizeFirst() }
            when {
                // With both filters the two lists are joined by a dot separator. With neither
                // filter the "all" text is shown.
                species.isNotEmpty() && breeds.isNotEmpty() -> "${species.joinToString(", ")} · ธาตุ ${breeds.joinToString(", ")}"
                species.isNotEmpty() -> species.joinToString(", ")
                breeds.isNotEmpty() -> "ธาตุ ${breeds.joinToString(", ")}"
                else -> "ทุกตัว"
            }
        }
        // Tier percentages, defaulting to 20 and 10.
        val a = detailLinesInt(obj, "pctA", 20)
        // A missing or non-integer value falls back to the default, per detailLinesInt.
        val b = detailLinesInt(obj, "pctB", 10)
        // Split rules so each line stays a glance, not a paragraph of parens.
        val l1 = "§7ประเภท §f$verb §8· §7นับ §f$filter"
        val l2 = "§7รางวัล §6Top 1–5 §8· §bTop 6–10 §8· §7≥$a% / ≥$b% ของอันดับ 1 §8· §7ช่วย ≥1 แต้มก็ได้"
        return l1 to l2
    }

    /** Quest tab shows two mutually-exclusive states:
     *  ACTIVE → quest card + lower split (leaderboard | You + actions).
     *  else   → countdown to the next quest or the idle notice, plus the last
     *           champion card. */
    private fun renderQuest(c: class_332, mx: Int, my: Int) {
        val v = ClientWqState.view
        val top = contentTop()
        // Any phase other than ACTIVE shows this view and returns before the card is drawn. Only
        // REST adds the countdown; other phases show the idle text.
        if (v.phase != "ACTIVE") {
            // Resting/idle → champion card + streak line.
            val head = if (v.phase == "REST")
                "§7" + WqTexts.t("nextStartText", "เควสถัดไปเริ่มใน ") + countdown(v.nextStartAtMs)
            else "§7" + WqTexts.t("idleLine1", "ยังไม่มีเควสที่กำลังทำ")
            GameUi.centerText(c, field_22793, head, px, top + 4, W, 11, 0xFFFFFF)

            // The first history entry is treated as the latest finished quest.
            val h0 = v.history.firstOrNull()
            if (h0 == null) {
                GameUi.centerText(c, field_22793, "§8ยังไม่มีเควสที่จบไป", px, top + 30, W, 11, 0xFFFFFF); return
            }
            val cx = px + 60; val cw = W - 120; val cy = top + 24; val ch = 64
            GameUi.inset(c, cx, cy, cw, ch)
            c.method_25294(cx + 1, cy + 1, cx + cw - 1, cy + 2, 0xFFF2C94C.toInt())
            GameUi.centerText(c, field_22793, "§6" + WqTexts.t("championCardTitle", "★ แชมป์เควสล่าสุด ★"),
                cx, cy + 6, cw, 11, 0xFFFFFF)
            GameUi.centerText(c, field_22793, "§e${trimW(h0.questName, cw - 16)}", cx, cy + 21, cw, 11, 0xFFFFFF)
            val nm = "§6${trimW(h0.championName, 120)}"
            // Centres the name plus the 16-pixel head slot as one unit.
            val fx = px + (W - (GameUi.inkW(field_22793, nm) + 16)) / 2
            // An invalid UUID string throws in UUID.fromString. runCatching then skips the head,
            // but the name is still drawn.
            if (h0.championUuid.isNotBlank()) runCatching {
                HeadIcon.draw(c, UUID.fromString(h0.championUuid), h0.championName, fx, cy + 40, 12)
            }
            c.method_51433(field_22793, nm, fx + 16, cy + 43, 0xFFFFFF, false)
            // Same-champion streak: "★ แชมป์ N สมัยซ้อน ★" when the run is ≥2,
            // else the previous champion.
            var streak = 1
            // The run counts consecutive matching entries from the start and stops at a blank
            // uuid. Example: uuids A, A, A, B give streak 3.
            while (streak < v.history.size && v.history[streak].championUuid.isNotBlank() &&
                v.history[streak].championUuid == h0.championUuid) streak++
            val prev = v.history.getOrNull(1)
            // A run of 2 or more shows the streak text. Otherwise the second entry, if present, is
            // shown as the previous champion.
            if (streak >= 2)
                GameUi.centerText(c, field_22793, "§6" + WqTexts.t("streakText", "★ แชมป์ {n} สมัยซ้อน ★").replace("{n}", streak.toString()),
                    px, cy + ch + 6, W, 11, 0xFFFFFF)
            else if (prev != null)
                GameUi.centerText(c, field_22793, "§8" + WqTexts.t("prevText", "ก่อนหน้า: ") + "§7${trimW(prev.championName, 120)}",
                    px, cy + ch + 6, W, 11, 0xFFFFFF)
            return
        }

        // — quest card —
        val cx = px + PAD; val cw = W - PAD * 2; val ch = CARD_H
        GameUi.inset(c, cx, top, cw, ch)
        // Quest name/description with donate items resolved against the active
        // quest's donate list.
        val donate = if (v.activeQuestJson.isNotBlank()) WqDonate.items(v.activeQuestJson) else emptyList()
        // Name and description are parsed against the active quest's donate items, then trimmed to
        // the card width minus 20.
        WqRich.drawCentered(c, field_22793,
            WqRich.trimToWidth(field_22793, WqRich.parse(v.questName, donate), cw - 20, "§6"), px + W / 2, top + 5, "§6")
        WqRich.drawCentered(c, field_22793,
            WqRich.trimToWidth(field_22793, WqRich.parse(v.questDesc, donate), cw - 20, "§f"), px + W / 2, top + 16, "§f")
        // Objective line from the quest JSON.
        val l1 = detailLines(v.activeQuestJson).first
        if (l1.isNotBlank()) GameUi.centerText(c, field_22793, trimW(l1, cw - 12), cx, top + 30, cw, 10, 0xFFFFFF)
        // progress bar
        val bx = cx + 8; val bw = cw - 16; val by = top + CARD_H - 22; val bh = 14
        // A target of 0 or less gives an empty bar, and progress past the target clamps to full.
        // Example: 30/40 gives 0.75 and shows 75%.
        val frac = if (v.target > 0L) (v.progress.toFloat() / v.target).coerceIn(0f, 1f) else 0f
        c.method_25294(bx, by, bx + bw, by + bh, 0xFF101013.toInt())
        GameUi.frame(c, bx, by, bw, bh, 0xFF303036.toInt())
        // The fill uses the inner width, which excludes the 1-pixel frame on each side.
        val fillW = ((bw - 2) * frac).toInt()
        if (fillW > 0) GameUi.soft(c, bx + 1, by + 1, bx + 1 + fillW, by + bh - 1, 0xFFF2C94C.toInt(), 1.08f, 0.85f)
        val pct = (frac * 100).toInt()
        GameUi.centerText(c, field_22793, "${v.progress} / ${v.target}  ($pct%)", bx, by, bw, bh, 0xFFFFFF, true)

        // — lower split —
        val lt = lowerTop()
        GameUi.header(c, field_22793, HeaderSafe.plain(WqTexts.t("lbTitle", "อันดับคะแนนผู้เข้าร่วม")), cx, lt + 2)
        val listTop = lbListTop(); val listH = lbListH()
        GameUi.well(c, cx, listTop - 2, LB_W, listH + 4)
        val lb = v.leaderboard
        // The scroller is rebuilt when the available rows change, then told the current row count.
        if (lbBar.visibleRows != listH / ROW) lbBar = GridScroller(1, listH / ROW, ROW)
        lbBar.update(lb.size)
        if (lb.isEmpty()) GameUi.centerText(c, field_22793, "§7ยังไม่มีใครช่วย — เริ่มเลย!", cx, listTop, LB_W, listH, 0xFFFFFF)
        // Scissor scrolled rows; the sub-row offset keeps partial rows smooth.
        GameUi.scissor(c, sc, cx + 1, listTop, cx + LB_W - 1, listTop + listH)
        var ri = 0
        // The loop uses <= so one extra row is drawn. This fills the gap left at the bottom when
        // subPx shifts the rows up.
        while (ri <= listH / ROW) {
            val idx = lbBar.firstRow + ri
            if (idx >= lb.size) break
            drawLbRow(c, lb[idx], idx, cx + 2, listTop + ri * ROW - lbBar.subPx, LB_W - 10, pinned = false)
            ri++
        }
        // Paired with the scissor call above, so the scrollbar and the You panel are not clipped.
        c.method_44380()
        lbBar.render(c, cx + LB_W - 6, listTop, listH, mx, my)

        // — You panel —
        val rxp = cx + LB_W + 6; val rw = (cx + cw) - rxp; val ryp = py + H - PAD - lt
        GameUi.inset(c, rxp, lt, rw, ryp)
        GameUi.header(c, field_22793, "You", rxp + 6, lt + 6)
        val mine = v
        val rankTxt = if (mine.myRank > 0) "#${mine.myRank}" else "#-"
        // A rank of 0 or less shows "#-". Ranks 1–5 are drawn in gold at 1.5× size.
        GameUi.centerText(c, field_22793, rankTxt, rxp, lt + 18, rw, 16, if (mine.myRank in 1..5) 0xFFF2C94C.toInt() else 0xFFFFFF, false, 1.5f)
        val nm = trimW(mine.myName, rw - 30)
        val tnx = rxp + (rw - (GameUi.inkW(field_22793, nm) + 16)) / 2
        if (mine.myUuid.isNotBlank()) runCatching {
            HeadIcon.draw(c, UUID.fromString(mine.myUuid), mine.myName, tnx, lt + 38, 12)
        }
        c.method_51433(field_22793, nm, tnx + 16, lt + 41, 0xFFFFFF, false)
        GameUi.centerText(c, field_22793, WqLeaderFmt.amount(mine.myAmount), rxp, lt + 54, rw, 10, 0xFFFFFF)
        // Own amount as a percentage of total progress. Example: 12 of 40 gives "30.0"; zero
        // progress shows "0.0" and avoids division by zero.
        val share = if (mine.progress > 0L) "%.1f".format(mine.myAmount * 100.0 / mine.progress) else "0.0"
        GameUi.centerText(c, field_22793, "§7ส่วนของคุณ §f$share%", rxp, lt + 65, rw, 10, 0xFFFFFF)
        // Buttons are stacked upward from the panel's bottom. With the current sizes rw is 134, so
        // btnW is 122.
        val btnW = rw - 12; var by2 = lt + ryp - 6 - 16
        btn(c, rxp + 6, by2, btnW, 16, mx, my, AZURE, "Rewards") {
            val j = ClientWqState.view.activeQuestJson
            // The button reads the view at click time, not the snapshot from the frame that drew
            // it.
            if (j.isNotBlank()) class_310.method_1551().method_1507(WqRewardViewScreen(this, j))
        }
        // DONATE quests: an "Info" button shows what to bring, and OPs also get a
        // "Donate" button. Raised above Rewards.
        if (mine.questType == "DONATE") {
            // Donate quests lift this row 20 pixels above Rewards. For ops it is split into two
            // 59-pixel halves with a 4-pixel gap.
            by2 -= 20
            if (mine.isOp) {
                val dw = (btnW - 4) / 2
                btn(c, rxp + 6, by2, dw, 16, mx, my, NAVY, "Info") {
                    val j = ClientWqState.view.activeQuestJson
                    if (j.isNotBlank()) class_310.method_1551().method_1507(WqDonateInfoScreen(this, j))
                }
                btn(c, rxp + 6 + dw + 4, by2, btnW - dw - 4, 16, mx, my, GREEN, "Donate") { send("donate", "") }
            } else {
                // Players: just view requirements (no donate button).
                btn(c, rxp + 6, by2, btnW, 16, mx, my, NAVY, "Info") {
                    val j = ClientWqState.view.activeQuestJson
                    if (j.isNotBlank()) class_310.method_1551().method_1507(WqDonateInfoScreen(this, j))
                }
            }
        }
    }

    /** pinned: always highlight the row as the player's own. */
    private fun drawLbRow(c: class_332, r: WqView.Row, rankIdx: Int, x0: Int, ry: Int, rowW: Int, pinned: Boolean) {
        // A blank uuid never matches, so unknown rows are highlighted only when pinned.
        val isMe = pinned || (r.uuid.isNotBlank() && r.uuid == ClientWqState.view.myUuid)
        // Priority order: first place keeps its gold tint even for the player, then the player's
        // own row, then ranks 2–5, then alternating stripes.
        val bg = when {
            rankIdx == 0 -> 0xFF3A331F.toInt()      // #1 gold-tinted
            isMe -> 0xFF2C2A24.toInt()              // you
            rankIdx in 1..4 -> 0xFF26241F.toInt()
            rankIdx % 2 == 0 -> 0xFF1E1E22.toInt()
            else -> 0xFF1A1A1E.toInt()
        }
        c.method_25294(x0, ry, x0 + rowW, ry + ROW - 2, bg)
        if (isMe) GameUi.frame(c, x0, ry, rowW, ROW - 2, 0xFFC99A2E.toInt())
        var x = x0 + 3
        val rank = WqLeaderFmt.rank(rankIdx)
        // Fixed columns: 22 pixels for the rank, then 15 for the head, before the name.
        c.method_51433(field_22793, rank, x, ry + 3, 0xFFFFFF, false); x += 22
        if (r.uuid.isNotBlank()) runCatching { HeadIcon.draw(c, UUID.fromString(r.uuid), r.name, x, ry + 1, 12) }
        x += 15
        val amt = WqLeaderFmt.amount(r.amount)
        // The amount is right-aligned. The name is trimmed to the space between the head and the
        // amount, less the width of the you-tag.
        val amtX = x0 + rowW - 4 - field_22793.method_1727(amt)
        val you = WqLeaderFmt.youTag(isMe)
        c.method_51433(field_22793, WqLeaderFmt.nameColor(isMe) + trimW(r.name, amtX - x - 4 - field_22793.method_1727(you)) + you, x, ry + 3, 0xFFFFFF, false)
        c.method_51433(field_22793, amt, amtX, ry + 3, 0xFFFFFF, false)
    }

    // ── Admin tab ──────────────────────────────────────────────────────
    private fun adListTop(): Int = contentTop() + 118
    /**
     * Rounded down to whole rows. The extra 10 pixels leave room for the models footer.
     */
    private fun adListH(): Int = ((py + H - PAD - 10) - adListTop()) / ROW * ROW

    private fun renderAdmin(c: class_332, mx: Int, my: Int) {
        val v = ClientWqState.view
        var y = contentTop() + 2
        c.method_51433(field_22793, "§7ทดสอบ / จัดการเควส", px + PAD, y, 0xFFFFFF, false)
        // Top row: quick start + end quest.
        val qsW = W - PAD * 2 - 82
        btn(c, px + PAD, y + 12, qsW, 18, mx, my, VIOLET, "Quick Start (test · catch 5)") { send("quickstart", "") }
        // End Quest is clickable only while a quest is ACTIVE.
        btn(c, px + PAD + qsW + 8, y + 12, 74, 18, mx, my, RED, "End Quest", enabled = v.phase == "ACTIVE") { send("force_end", "") }
        y += 22
        val bw = (W - PAD * 2 - 8) / 2
        btn(c, px + PAD, y + 12, bw, 16, mx, my, NAVY, "Place Board Here") { send("board_here", "") }
        btn(c, px + PAD + bw + 8, y + 12, bw, 16, mx, my, RED, "Clear Boards") { send("board_clear", "") }
        y += 33
        val nb = nearestBoard()
        c.method_51433(field_22793, "§7บอร์ดใกล้ตัว:" + (if (nb == null) " §8(ไม่พบ)" else ""), px + PAD, y, 0xFFFFFF, false)
        y += 13
        // Sliders follow the nearest board unless that slider is being dragged.
        if (nb != null && dragSlider != 0) sizeVal = nb.scale.toFloat()
        if (nb != null && dragSlider != 1) tiltVal = nb.tilt.toFloat()
        val half = (W - PAD * 2 - 10) / 2
        sliderY = y
        // Per-slider label widths so the track and value text of both sliders stay on the panel.
        val lw = 28
        // These ranges (0.5–5 and −80–80) must match the ones used in the press and drag handlers,
        // or the knob and the sent value would disagree.
        val s1 = slider(c, px + PAD, y, lw, half - lw - 24, "Size", sizeVal, 0.5f, 5f, formatOneDecimal(sizeVal), nb != null)
        sizeTX = s1[0]; sizeTW = s1[1]
        val t2lw = 24
        val s2 = slider(c, px + PAD + half + 10, y, t2lw, half - t2lw - 28, "Tilt", tiltVal, -80f, 80f, "${tiltVal.toInt()}°", nb != null)
        tiltTX = s2[0]; tiltTW = s2[1]
        y += 16
        // Board appearance toggles for the nearest board.
        val tbw = (W - PAD * 2 - 12) / 3
        btn(c, px + PAD, y, tbw, 15, mx, my, NAVY, "Flip Side") { send("board_flip", "") }
        btn(c, px + PAD + tbw + 6, y, tbw, 15, mx, my, NAVY, "Text BG") { send("board_bg", "") }
        btn(c, px + PAD + (tbw + 6) * 2, y, tbw, 15, mx, my, NAVY, "Reload") { send("reload", "") }
        y += 18
        // Mode tabs, config and new quest.
        tabBtn(c, px + PAD, y, 56, "Quests", adminMode == 0, mx, my) { adminMode = 0; adBar.reset() }
        // Switching list mode resets the shared admin scroller so the new list starts at its top.
        tabBtn(c, px + PAD + 60, y, 72, "Queue (${v.queue.size})", adminMode == 1, mx, my) { adminMode = 1; adBar.reset() }
        btn(c, px + PAD + 136, y, 56, 14, mx, my, NAVY, "Config") { class_310.method_1551().method_1507(WqConfigScreen(this, ClientWqState.view.cfgJson)) }
        btn(c, px + W - PAD - 84, y, 84, 14, mx, my, GREEN, "+ New Quest") { openEditor(null) }

        val listTop = adListTop(); val listH = adListH()
        val listX = px + PAD; val listW = W - PAD * 2 - 8
        GameUi.well(c, listX - 1, listTop - 2, W - PAD * 2 + 2, listH + 4)
        val count = if (adminMode == 0) v.presets.size else v.queue.size
        // The row count is floored at 1 so the scroller is never built with zero visible rows.
        if (adBar.visibleRows != listH / ROW) adBar = GridScroller(1, (listH / ROW).coerceAtLeast(1), ROW)
        adBar.update(count)
        GameUi.scissor(c, sc, listX, listTop, listX + listW + 2, listTop + listH)
        // Sub-row offset scrolling; rows not fully inside the viewport are drawn
        // but not hittable.
        var i = 0
        while (i <= listH / ROW) {
            val idx = adBar.firstRow + i; if (idx >= count) break
            val ry = listTop + i * ROW - adBar.subPx
            // A row counts as visible only if it lies wholly inside the viewport. Partly scrolled
            // rows fail this test.
            val visible = ry >= listTop && ry + ROW <= listTop + listH
            // Rows that are not fully visible get a mouse of −1,−1 so their buttons never show
            // hover.
            val rmx = if (visible) mx else -1; val rmy = if (visible) my else -1
            c.method_25294(listX + 1, ry, listX + listW, ry + ROW - 2, if (idx % 2 == 0) 0xFF1E1E22.toInt() else 0xFF1A1A1E.toInt())
            // Records the hit count so that, for a partly visible row, the button hits just added
            // can be removed again below.
            val before = hits.size
            if (adminMode == 0) {
                // The preset id is captured per row, so each row's buttons act on their own
                // preset.
                val pr = v.presets[idx]; val id = pr.id
                c.method_51433(field_22793, "§f${trimW(pr.name, listW - 170)}", listX + 5, ry + 3, 0xFFFFFF, false)
                btn(c, listX + listW - 160, ry + 1, 40, ROW - 4, rmx, rmy, GREEN, "Start") { send("start", id) }
                btn(c, listX + listW - 116, ry + 1, 28, ROW - 4, rmx, rmy, NAVY, "+Q") { send("queue_add", id) }
                btn(c, listX + listW - 84, ry + 1, 38, ROW - 4, rmx, rmy, AZURE, "Edit") { openEditor(pr) }
                btn(c, listX + listW - 42, ry + 1, 20, ROW - 4, rmx, rmy, RED, "✖") { send("quest_delete", id) }
            } else {
                // Queue actions send the list index as a string, taken at render time.
                val pr = v.queue[idx]; val qi = idx.toString()
                c.method_51433(field_22793, "§7${idx + 1}. §f${trimW(pr.name, listW - 80)}", listX + 5, ry + 3, 0xFFFFFF, false)
                btn(c, listX + listW - 48, ry + 1, 22, ROW - 4, rmx, rmy, NAVY, "↑") { send("queue_up", qi) }
                btn(c, listX + listW - 22, ry + 1, 20, ROW - 4, rmx, rmy, RED, "✖") { send("queue_remove", qi) }
            }
            if (!visible) while (hits.size > before) hits.removeAt(hits.size - 1)
            i++
        }
        c.method_44380()
        if (count == 0) {
            GameUi.centerText(
                c, field_22793,
                if (adminMode == 0) "§8ยังไม่มีเควส — กด + New Quest" else "§8คิวว่าง — กด +Q ที่เควสเพื่อต่อคิว",
                listX, listTop, listW, listH, 0xFFFFFF
            )
        }
        adBar.render(c, px + W - PAD - 4, listTop, listH, mx, my)
        // model names footer
        if (v.modelNames.isNotEmpty())
            // The model names footer is trimmed to the panel width minus 24.
            c.method_51433(field_22793, "§8models: ${trimW(v.modelNames.joinToString(","), W - 24)}", px + PAD, py + H - PAD - 4, 0xFFFFFF, false)
    }

    /** Slider track. Returns [trackX, trackW] for hit-testing/dragging. */
    private fun slider(c: class_332, x: Int, y: Int, labelW: Int, trackW: Int, label: String, value: Float, min: Float, max: Float, valStr: String, enabled: Boolean): IntArray {
        c.method_51433(field_22793, label, x, y + 1, if (enabled) 0xFFFFFF else 0x6A6A70, false)
        val tx = x + labelW; val th = 10
        c.method_25294(tx, y, tx + trackW, y + th, 0xFF101013.toInt())
        GameUi.frame(c, tx, y, trackW, th, 0xFF303036.toInt())
        // The knob position is a fraction of the range. Example: tilt 0 in −80..80 gives 0.5, and
        // an empty range pins it at 0.
        val frac = if (max > min) ((value - min) / (max - min)).coerceIn(0f, 1f) else 0f
        val fw = (trackW * frac).toInt()
        if (enabled && fw > 1) GameUi.soft(c, tx + 1, y + 1, tx + fw, y + th - 1, 0xFFF2C94C.toInt(), 1.08f, 0.88f)
        // The knob is a 4-pixel bar centred on the fill end and extends 2 pixels beyond the track
        // on each side.
        c.method_25294(tx + fw - 2, y - 2, tx + fw + 2, y + th + 2, if (enabled) 0xFFFFFFFF.toInt() else 0x66FFFFFF)
        c.method_51433(field_22793, valStr, tx + trackW + 4, y + 1, if (enabled) 0xFFFFFF else 0x6A6A70, false)
        return intArrayOf(tx, trackW)
    }

    /** One-decimal formatter with a fixed Locale.US, so the value sent to the
     *  server always uses a dot as the decimal separator. */
    private fun formatOneDecimal(v: Float): String = "%.1f".format(Locale.US, v)

    private fun sliderValue(mx: Double, tx: Int, tw: Int, min: Float, max: Float): Float {
        // Mouse x is clamped to the track. Example: tx=100, tw=120, mx=160 gives frac 0.5, which
        // is size 2.75 or tilt 0.
        val frac = if (tw > 0) ((mx - tx) / tw).coerceIn(0.0, 1.0).toFloat() else 0f
        return min + (max - min) * frac
    }

    /** Nearest synced board in this dimension. */
    private fun nearestBoard(): WqView.Board? {
        // Returns null without a player or a world. The distance is horizontal only, from x and z,
        // among boards whose dim matches.
        val mc = class_310.method_1551()
        val p = mc.field_1724 ?: return null
        val dim = mc.field_1687?.method_27983()?.method_29177()?.toString() ?: return null
        return ClientWqState.view.boards.filter { it.dim == dim }.minByOrNull {
            val dx = it.x - p.method_23317(); val dz = it.z - p.method_23321(); dx * dx + dz * dz
        }
    }

    private fun openEditor(p: WqView.Preset?) {
        WqSounds.click()
        // A null preset opens the editor with an empty JSON string.
        class_310.method_1551().method_1507(WqQuestEditScreen(this, p?.json ?: ""))
    }

    private fun send(action: String, arg: String) {
        WqSounds.click()
        // The sound plays first, then the packet is sent. The three listed actions also close the
        // screen.
        ClientPlayNetworking.send(WqActionPayload(action, arg))
        // Donate / start / quick start close the screen so the player sees the
        // result instead of a menu over it.
        if (action == "donate" || action == "start" || action == "quickstart") method_25419()
    }

    /**
     * Scroll, click, drag and release all go to the leaderboard scroller unless the admin tab is
     * actually shown.
     */
    private fun activeBar(): GridScroller = if (tab == 1 && ClientWqState.view.isOp) adBar else lbBar

    override fun method_25402(realX: Double, realY: Double, button: Int): Boolean {
        // Only button 0 is handled here. Other buttons go straight to the superclass.
        if (button != 0) return super.method_25402(realX, realY, button)
        val mx = realX / sc; val my = realY / sc
        // slider press-start
        if (tab == 1 && ClientWqState.view.isOp && my in (sliderY - 3..sliderY + 13).let { it.first.toDouble()..it.last.toDouble() }) {
            if (sizeTW > 0 && mx in (sizeTX - 3).toDouble()..(sizeTX + sizeTW + 3).toDouble()) {
                dragSlider = 0; sizeVal = sliderValue(mx, sizeTX, sizeTW, 0.5f, 5f); WqSounds.click(); return true
            }
            if (tiltTW > 0 && mx in (tiltTX - 3).toDouble()..(tiltTX + tiltTW + 3).toDouble()) {
                dragSlider = 1; tiltVal = sliderValue(mx, tiltTX, tiltTW, -80f, 80f); WqSounds.click(); return true
            }
        }
        // Scrollbar click.
        if (activeBar().clicked(mx, my)) return true
        // Hits are walked newest first, so a later-drawn overlapping area wins. Only the first
        // match fires.
        for (h in hits.reversed()) {
            if (mx >= h.x && mx < h.x + h.w && my >= h.y && my < h.y + h.h) { WqSounds.click(); h.action(); return true }
        }
        return super.method_25402(realX, realY, button)
    }

    override fun method_25406(mx: Double, my: Double, b: Int): Boolean {
        // The scrollbar release is checked before the slider. A pending slider value is sent once
        // and dragSlider goes back to −1.
        if (activeBar().released()) return true
        if (dragSlider == 0) {
            // formatOneDecimal keeps a dot decimal separator for the server.
            send("board_scale", formatOneDecimal(sizeVal)); dragSlider = -1; return true
        }
        if (dragSlider == 1) {
            send("board_tilt", tiltVal.toInt().toString()); dragSlider = -1; return true
        }
        return super.method_25406(mx, my, b)
    }

    override fun method_25403(realX: Double, realY: Double, b: Int, dx: Double, dy: Double): Boolean {
        val mx = realX / sc; val my = realY / sc
        // While a slider drag is active, only that value changes locally. Nothing is sent until
        // release.
        if (dragSlider == 0) { sizeVal = sliderValue(mx, sizeTX, sizeTW, 0.5f, 5f); return true }
        if (dragSlider == 1) { tiltVal = sliderValue(mx, tiltTX, tiltTW, -80f, 80f); return true }
        if (activeBar().dragged(my)) return true
        return super.method_25403(realX, realY, b, dx, dy)
    }

    /**
     * The wheel always scrolls the active list and always reports the event as handled.
     */
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean { activeBar().scrolled(v); return true }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == 256) { method_25419(); return true }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25419() {
        // The close sound is played before the screen closes, and every close path here goes
        // through this method.
        WqSounds.closeMenu(); super.method_25419()
    }

    private fun detailLinesList(o: JsonObject, k: String): List<String> {
        // A missing key gives an empty list. Non-string and blank entries are dropped.
        val arr = o.getAsJsonArray(k) ?: return emptyList()
        return arr.mapNotNull { runCatching { it.asString }.getOrNull() }.filter { it.isNotBlank() }
    }

    private fun detailLinesInt(o: JsonObject, k: String, d: Int): Int =
        runCatching { o.get(k).asInt }.getOrDefault(d)

    private fun String.capitalizeFirst(): String = if (isNotEmpty()) this[0].uppercase() + substring(1) else this

    private object HeaderSafe {
        fun plain(s: String) = s.replace(Regex("§."), "")
    }

    /**
     * Accent ids passed to btn and mapped by styleOf.
     */
    private var NAVY = 0
    private val AZURE = 1
    private val GREEN = 2
    private val RED = 3
    private val VIOLET = 4
}
