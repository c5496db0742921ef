/*
 * Lets an admin edit one playlist, either the battle one or a dimension's, stored in the parent
 * screen's MusicAdminData. The left list shows every server song with its preview or download
 * state and a ▶ toggle. The right list shows the playlist's song hashes in order. Both lists use
 * the same row geometry, each with its own GridScroller, so drawing and click handling compute row
 * positions the same way from firstRow and subPx. Clicks change the playlist in memory
 * immediately; only Save writes the volume field back and calls parent.saveToServer().
 */
package dev.norrolia.client

import dev.norrolia.config.MusicAdminData
import dev.norrolia.config.MusicPlaylist
import dev.melrito.client.GameUi
import dev.melrito.client.GridScroller
import dev.melrito.mail.client.MailUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

/**
 * Popup "แก้เพลงในไตเติ้ล" (เปิดจาก MusicAdminScreen) — ดู/ฟัง(พรีวิว)/แก้เพลงของเซ็ตหนึ่ง.
 *
 * • ปุ่ม ▶ ต่อเพลง = เปิด/ปิดพรีวิว ·  ครึ่งขวา = คลิกแถวเพื่อเอาออก
 * • shuffle = เล่นเพลงในเซ็ตนี้แบบสุ่ม
 * • ทำงานบน list ที่ [MusicAdminData] แล้ว parent.saveToServer() / ช่องระดับเสียง = volume ของ playlist
 */
@Environment(EnvType.CLIENT)
class MusicPlaylistScreen(
        private val parent: MusicAdminScreen,
        private val topicKey: String,   // "battle" หรือ key ของ dimension
        private val topicLabel: String
) : class_437(class_2561.method_43470("Playlist")) {

    private fun data(): MusicAdminData = parent.data
    /**
     * Battle uses the fixed battle playlist. Any other key gets an empty MusicPlaylist inserted
     * into dimensionPlaylists on first call, so just drawing this screen adds the entry to the
     * config.
     */
    private fun playlist(): MusicPlaylist =
            if (topicKey == "battle") data().config.battlePlaylist
            else data().config.dimensionPlaylists.getOrPut(topicKey) { MusicPlaylist() }

    private val leftBar  = GridScroller(1, 10, 17)
    private val rightBar = GridScroller(1, 10, 17)
    private var volumeField: class_342? = null
    private var status = ""

    private val pw = 440; private val ph = 264
    /**
     * These are getters, recomputed on every read, so the panel stays centred after the window
     * size changes.
     */
    private val px get() = (field_22789 - pw) / 2
    private val py get() = (field_22790 - ph) / 2
    /**
     * Rows sit 17 px apart (rowH + 1), so the 169 px list box holds exactly 10 whole rows: the
     * tenth starts at listY + 153 and ends at listY + 169.
     */
    private val rowH = 16
    private val maxVisible = 10
    private val listY get() = py + 44
    private val listH get() = 169
    private val leftX get() = px + 10
    private val leftW = 218
    private val rightX get() = px + 236
    private val rightW get() = pw - 246

    /** แถวอยู่ในช่องรายการเต็มแถว — แถวที่ล้นขอบจะไม่รับ hover/คลิก */
    private fun whole(ry: Int): Boolean = ry >= listY && ry + rowH <= listY + listH

    override fun method_25426() {
        super.method_25426()
        volumeField = class_342(field_22793, px + 64, py + ph - 26, 46, 14, class_2561.method_43470("")).apply {
            method_1880(5)
            // Trailing zeros and then the dot are stripped, so 1.0 shows as "1" and 0.75 stays
            // "0.75"; a blank result falls back to "1". The field accepts at most 5 characters.
            method_1852(playlist().volume.toString().trimEnd('0').trimEnd('.').ifBlank { "1" })
        }
        method_37063(volumeField!!)
    }

    /**
     * A playlist hash that matches no server song is shown as "?".
     */
    private fun songName(hash: String) = data().songs.firstOrNull { it.hash == hash }?.name ?: "?"

    override fun method_25394(g: class_332, mouseX: Int, mouseY: Int, pt: Float) {
        method_25420(g, mouseX, mouseY, pt)
        GameUi.panel(g, px, py, pw, ph)
        g.method_51433(field_22793, "‹ Back", px + 10, py + 7, 0x8A8A92, false)
        g.method_25300(field_22793, "§b♪ $topicLabel", px + pw / 2, py + 7, 0xFFFFFF)

        // headers
        g.method_25303(field_22793, "§6เพลงในเซิฟ §7(คลิกเพิ่ม, ▶ ฟัง)", leftX, py + 30, 0xFFFFFF)
        g.method_25303(field_22793, "§aใน playlist §7(คลิกเอาออก)", rightX, py + 30, 0xFFFFFF)

        // ── left: all server songs ──
        val songs = data().songs
        leftBar.update(songs.size)
        // Drawing is limited to the list box until the matching call after the loop, so partly
        // scrolled rows are cut at its edges.
        g.method_44379(leftX, listY, leftX + leftW, listY + listH)
        // The loop runs to maxVisible inclusive (11 rows) because, with a subPx offset, an extra
        // row can be partly visible at the bottom.
        for (row in 0..maxVisible) {
            val idx = row + leftBar.firstRow
            if (idx >= songs.size) break
            // Row top example: row 2 with subPx 5 lands at listY + 34 - 5 = listY + 29.
            val s = songs[idx]; val ry = listY + row * (rowH + 1) - leftBar.subPx
            val inList = playlist().songs.contains(s.hash)
            // แถวที่ล้นขอบไม่รับ hover
            val hoverX = if (whole(ry)) mouseX else -1
            val hov = hoverX in leftX..(leftX + leftW) && mouseY in ry..(ry + rowH)
            val bg = if (hov) 0xFF27272C.toInt() else 0xFF1E1E22.toInt()
            g.method_25294(leftX, ry, leftX + leftW, ry + rowH, bg)
            // Preview wins over cached, which wins over download progress; a progress of 0.37
            // shows as 37%.
            val state = when {
                MusicController.isPreviewing(s.hash) -> "§d♪"
                MusicDownloader.isCached(s.hash)     -> "§a✔"
                MusicDownloader.progress(s.hash) != null -> "§e${(MusicDownloader.progress(s.hash)!! * 100).toInt()}%"
                else -> "§8·"
            }
            // Names longer than 24 characters become their first 23 characters plus an ellipsis.
            val name = s.name.let { if (it.length > 24) it.take(23) + "…" else it }
            g.method_25303(field_22793, (if (inList) "§a" else "§f") + name, leftX + 4, ry + 4, 0xFFFFFF)
            g.method_25303(field_22793, state, leftX + leftW - 40, ry + 4, 0xFFFFFF)
            // ▶ preview toggle
            val playing = MusicController.isPreviewing(s.hash)
            val bx = leftX + leftW - 18; val bw = 16
            val pHov = hoverX in bx..(bx + bw) && mouseY in ry..(ry + rowH)
            // Red shades mark a playing preview (shown as ■), green shades mark a stopped one
            // (shown as ▶); the brighter shade is used while hovered.
            val bBase = if (playing) (if (pHov) 0xCCAA2244.toInt() else 0x99551122.toInt())
                        else          (if (pHov) 0xCC22AA44.toInt() else 0x99115533.toInt())
            g.method_25296(bx, ry + 1, bx + bw, ry + rowH - 1, bBase, MailUi.darker(bBase))
            g.method_25294(bx, ry + 1, bx + bw, ry + 2, if (pHov) 0xAAFFFFFF.toInt() else 0x44FFFFFF)
            g.method_25300(field_22793, if (playing) "§c■" else "§a▶", bx + bw / 2, ry + 4, 0xFFFFFF)
        }
        g.method_44380()
        leftBar.render(g, leftX + leftW + 2, listY, listH, mouseX, mouseY)

        // ── right: playlist (click to remove) ──
        val pl = playlist().songs
        rightBar.update(pl.size)
        g.method_44379(rightX, listY, rightX + rightW, listY + listH)
        if (pl.isEmpty()) {
            g.method_25303(field_22793, "§8ยังไม่มีเพลง — คลิกจากฝั่งซ้าย", rightX + 4, listY + 4, 0xFFFFFF)
        } else for (row in 0..maxVisible) {
            val idx = row + rightBar.firstRow
            if (idx >= pl.size) break
            val ry = listY + row * (rowH + 1) - rightBar.subPx
            val hov = whole(ry) && mouseX in rightX..(rightX + rightW) && mouseY in ry..(ry + rowH)
            g.method_25294(rightX, ry, rightX + rightW, ry + rowH, if (hov) 0x88402530.toInt() else 0xFF1E1E22.toInt())
            // Names longer than 22 characters become their first 21 characters plus an ellipsis,
            // since this column is narrower.
            val name = songName(pl[idx]).let { if (it.length > 22) it.take(21) + "…" else it }
            g.method_25303(field_22793, "§f${idx + 1}. $name", rightX + 4, ry + 4, 0xFFFFFF)
            if (hov) g.method_25303(field_22793, "§c✖", rightX + rightW - 12, ry + 4, 0xFFFFFF)
        }
        g.method_44380()
        // This scrollbar sits at the panel's right edge, while the left one sits just past the
        // left list.
        rightBar.render(g, px + pw - 8, listY, listH, mouseX, mouseY)

        // footer: volume + shuffle + save
        g.method_25303(field_22793, "§7Volume:", px + 12, py + ph - 22, 0xFFFFFF)
        val shLabel = if (playlist().shuffle) "§aShuffle: ON" else "§7Shuffle: OFF"
        drawBtn(g, shuffleX, py + ph - 28, 110, 18, shLabel, 0x99113355.toInt(), 0xCC2244AA.toInt(), mouseX, mouseY)
        drawBtn(g, saveX, py + ph - 28, 110, 18, "§a✔ Save", 0x99115533.toInt(), 0xCC22AA44.toInt(), mouseX, mouseY)
        // The status text is set only by Save and stays until the screen closes.
        if (status.isNotBlank()) g.method_25300(field_22793, status, px + pw / 2, py + ph - 42, 0xFFFFFF)

        // Called last so the volume field registered in method_25426 is drawn over the panel.
        super.method_25394(g, mouseX, mouseY, pt)
    }

    private val shuffleX get() = px + 130
    private val saveX get() = px + pw - 120

    private fun drawBtn(
        g: class_332,
        x: Int,
        y: Int,
        w: Int,
        h: Int,
        label: String,
        bg: Int,
        bgH: Int,
        mx: Int,
        my: Int
    ) {
        GameUi.legacyButton(g, field_22793, x, y, w, h, mx, my, bgH, label)
    }

    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        // The wheel goes to the list under the mouse, split at rightX, and is always reported as
        // handled.
        if (mx < rightX) leftBar.scrolled(v) else rightBar.scrolled(v); return true
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        if (leftBar.dragged(mouseY) || rightBar.dragged(mouseY)) return true
        return super.method_25403(mouseX, mouseY, button, dx, dy)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Both bars are released before the check, so neither stays in a drag state when the other
        // returns true.
        val a = leftBar.released(); val b = rightBar.released(); if (a || b) return true
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled here; other buttons go straight to super.
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        // The scrollbars are checked first, so a click on a bar never reaches the rows.
        if (leftBar.clicked(mouseX, mouseY) || rightBar.clicked(mouseX, mouseY)) return true
        val mx = mouseX.toInt(); val my = mouseY.toInt()
        // footer: shuffle / save
        if (my in (py + ph - 28)..(py + ph - 10)) {
            // This only flips the flag in memory; it reaches the server on Save.
            if (mx in shuffleX..(shuffleX + 110)) { playlist().shuffle = !playlist().shuffle; return true }
            if (mx in saveX..(saveX + 110)) {
                // An empty or unparsable field counts as 1.0, and the value is clamped, so "3" is
                // stored as 2.0.
                val v = volumeField?.method_1882()?.trim()?.toDoubleOrNull() ?: 1.0
                playlist().volume = v.coerceIn(0.0, 2.0)
                parent.saveToServer()
                status = "§aส่งบันทึกแล้ว — มีผลทันทีทุกคน"
                return true
            }
        }
        // left: click ▶ to preview, the rest of the row to add to playlist
        val songs = data().songs
        for (row in 0..maxVisible) {
            val idx = row + leftBar.firstRow
            if (idx >= songs.size) break
            val ry = listY + row * (rowH + 1) - leftBar.subPx
            // Rows cut by the box edge are skipped, matching the drawing code that shows no hover
            // on them.
            if (!whole(ry)) continue
            if (my !in ry..(ry + rowH)) continue
            val bx = leftX + leftW - 18
            // The ▶ zone is the last 18 px of the row (leftX + 200 to leftX + 218), while the add
            // zone ends at leftX + 198, so a click at leftX + 199 does neither.
            if (mx in bx..(leftX + leftW)) {
                MusicController.togglePreview(songs[idx].hash); return true
            }
            if (mx in leftX..(leftX + leftW - 20)) {
                val h = songs[idx].hash
                // A hash already in the playlist is not added again. A new one also triggers a
                // download request so it can be cached.
                if (h !in playlist().songs) { playlist().songs.add(h); MusicDownloader.request(h) }
                return true
            }
        }
        // right: click to remove
        val pl = playlist().songs
        for (row in 0..maxVisible) {
            val idx = row + rightBar.firstRow
            if (idx >= pl.size) break
            val ry = listY + row * (rowH + 1) - rightBar.subPx
            if (!whole(ry)) continue
            // Removal is by position, so only the clicked entry is removed and the numbering of
            // later rows shifts up by one.
            if (mx in rightX..(rightX + rightW) && my in ry..(ry + rowH)) { pl.removeAt(idx); return true }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25421() = false

    override fun method_25404(k: Int, s: Int, m: Int): Boolean {
        if (k == 256) {  // ESC
            // ESC keeps the typed volume, clamped to 0–2, or keeps the current volume if the text
            // does not parse. It does not call saveToServer, so unsaved edits stay only in the
            // parent's data.
            playlist().volume = (volumeField?.method_1882()?.trim()?.toDoubleOrNull() ?: playlist().volume).coerceIn(0.0, 2.0)
            class_310.method_1551().method_1507(parent); return true
        }
        return super.method_25404(k, s, m)
    }
}
