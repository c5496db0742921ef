package dev.ixnedor.client

import dev.ixnedor.config.WqView
import dev.ixnedor.network.WqModelReqPayload
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.minecraft.class_1068
import net.minecraft.class_1799
import net.minecraft.class_1921
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4597
import net.minecraft.class_4608
import net.minecraft.class_7833
import net.minecraft.class_811

@Environment(EnvType.CLIENT)
object WqBoardRenderer {

    /** Retry schedule so a dropped model response is re-requested instead of stranding an empty board. */
    @Environment(EnvType.CLIENT)
    private class Ask { var nextMs = 0L; var tries = 0 }
    private val requested = ConcurrentHashMap<String, Ask>()
    private val RETRY_MS = longArrayOf(8_000L, 15_000L, 30_000L, 60_000L)

    fun onDisconnect() {
        // Clearing the map lets a fresh connection request every model again immediately, rather
        // than waiting out an old back-off.
        requested.clear()
    }

    fun register() {
        WorldRenderEvents.AFTER_ENTITIES.register(WorldRenderEvents.AfterEntities { ctx ->
            val mc = class_310.method_1551()
            val world = mc.field_1687 ?: return@AfterEntities
            val view = ClientWqState.view
            // The aiming flag is reset whenever there are no boards. Otherwise a stale true would
            // remain after the last board is removed.
            if (view.boards.isEmpty()) { WqBoardController.aimingBoard = false; return@AfterEntities }
            val dimNow = world.method_27983().method_29177().toString()
            val cam = ctx.camera().method_19326()
            val matrices = ctx.matrixStack() ?: return@AfterEntities
            val consumers = ctx.consumers() ?: return@AfterEntities
            val look = mc.field_1724?.method_5720()
            var aiming = false
            for (b in view.boards) {
                if (b.dim != dimNow) continue
                val model = modelFor(b.modelHash)               // null until the streamed-in mesh arrives
                val dx = b.x - cam.field_1352; val dy = b.y - cam.field_1351; val dz = b.z - cam.field_1350
                if (dx * dx + dy * dy + dz * dz > 40.0 * 40.0) continue        // cheap cull
                // A model still in flight skips the whole board. A hash in the map with a null
                // value counts as a failed model, so that board still draws its default panel.
                if (model == null && pending(b.modelHash)) continue            // wait for mesh, no billboard flash
                val ss = 1f / 16f
                // Local model-space offsets of the anchor centre, scaled by the board's scale.
                // No model → a default so the panel still floats above the origin.
                val sc = b.scale.toFloat().coerceIn(0.5f, 5f)
                // Anchor arrays use the same [minX,minY,minZ,maxX,maxY,maxZ] order in model px.
                // Indices 1 and 4 are Y, and 2 and 5 are Z, with ss converting them to blocks.
                val lyc = (model?.anchor?.let { (it[1] + it[4]) / 2f * ss } ?: 2f) * sc   // anchor vertical centre
                val lzf = (model?.anchor?.let { (it[2] + it[5]) / 2f * ss } ?: 0f) * sc   // anchor centre Z
                // `tilt` pitches the model about local X, then `yaw` turns it about Y; the anchor offsets
                // go through the same rotations, relative to the camera.
                val tiltR = Math.toRadians(b.tilt.toDouble())
                // This rotates the anchor-centre offset (y, z) about local X by the tilt angle,
                // matching the tilt rotation applied to the matrices below.
                val y1 = lyc * Math.cos(tiltR) - lzf * Math.sin(tiltR)
                val z1 = lyc * Math.sin(tiltR) + lzf * Math.cos(tiltR)
                // This must stay identical to the yaw rotation passed to method_22907 below.
                // Otherwise the aiming point drifts away from the drawn panel.
                val phi = Math.toRadians(((if (b.flip) 0f else 180f) - b.yaw).toDouble())
                val tx = b.x + z1 * Math.sin(phi) - cam.field_1352
                val ty = b.y + y1 - cam.field_1351
                val tz = b.z + z1 * Math.cos(phi) - cam.field_1350
                // Is the player on the mesh-front side of the tilted face plane? (cam local Z > face Z)
                val cxw = -dx; val cyw = -dy; val czw = -dz
                // The camera offset is rotated into board-local Z by the inverse yaw, then by the
                // inverse tilt. The result can be compared against the anchor-centre Z, lzf.
                val lz0 = cxw * Math.sin(phi) + czw * Math.cos(phi)
                val camLZ = -cyw * Math.sin(tiltR) + lz0 * Math.cos(tiltR)
                // The panel is drawn only from the front. Seen from behind, its text would appear
                // mirrored through the mesh.
                val front = camLZ > lzf.toDouble()
                // Aiming = the player looks at this panel's centre (a tighter cone when farther away).
                val td = Math.sqrt(tx * tx + ty * ty + tz * tz)
                if (front && look != null && td < 40.0 && td > 0.01) {
                    val dot = (tx / td) * look.field_1352 + (ty / td) * look.field_1351 + (tz / td) * look.field_1350
                    // The aiming cone is a cosine threshold. 0.955 is about 17° and applies under
                    // 12 blocks; 0.985 is about 10° when farther away. The cone is narrower at
                    // distance because the panel covers less of the view.
                    if (dot > if (td < 12.0) 0.955 else 0.985) aiming = true
                }
                matrices.method_22903()
                matrices.method_22904(dx, dy, dz)
                matrices.method_22907(class_7833.field_40716.rotationDegrees((if (b.flip) 0f else 180f) - b.yaw))
                if (b.tilt != 0f) matrices.method_22907(class_7833.field_40714.rotationDegrees(b.tilt))
                matrices.method_22905(sc, sc, sc)
                if (model != null) drawMesh(matrices, consumers, model)
                if (front) drawPanel(mc, matrices, consumers, view, b.textBg, model)
                matrices.method_22909()
            }
            // aiming ends up true if the player looks at any board in this dimension, and is
            // written once per frame.
            WqBoardController.aimingBoard = aiming
        })
    }

    private fun modelFor(hash: String): BbModel? {
        if (hash.isBlank()) return null
        ClientWqState.models[hash]?.let { return it }
        // A key present with a null value marks a failed model. That hash is never requested
        // again.
        if (ClientWqState.models.containsKey(hash)) return null           // cached failure → give up quietly
        val now = System.currentTimeMillis()
        val a = requested.getOrPut(hash) { Ask() }
        if (now >= a.nextMs) {                                            // first ask, or scheduled retry
            // Back-off is 8s, then 15s, 30s, and 60s for every later retry. nextMs is set before
            // the send, so each frame sends at most one request per hash.
            a.nextMs = now + RETRY_MS[a.tries.coerceAtMost(RETRY_MS.size - 1)]; a.tries++
            ClientPlayNetworking.send(WqModelReqPayload(hash))
        }
        return null
    }

    /** Still waiting on the streamed-in model (not failed) → skip the billboard meanwhile. */
    private fun pending(hash: String) = hash.isNotBlank() && !ClientWqState.models.containsKey(hash)

    /** Textured-quad mesh builder for the board model. */
    private fun drawMesh(matrices: class_4587, consumers: class_4597, model: BbModel) {
        val ss = 1f / 16f
        val e = matrices.method_23760()
        for (el in model.elements) {
            for ((dir, face) in el.faces) {
                // A negative texture index means the face has no texture and is skipped.
                if (face.texture < 0) continue
                val tex = model.texture(face.texture) ?: continue
                val vc = consumers.getBuffer(class_1921.method_23689(tex))
                val n = FACE_NORMAL[dir] ?: continue
                val x0 = el.from[0] * ss; val y0 = el.from[1] * ss; val z0 = el.from[2] * ss
                val x1 = el.to[0] * ss; val y1 = el.to[1] * ss; val z1 = el.to[2] * ss
                // UVs come from pixels on the model's texture sheet and are normalised by its
                // size.
                val u0 = face.uv[0] / model.texWidth; val v0 = face.uv[1] / model.texHeight
                val u1 = face.uv[2] / model.texWidth; val v1 = face.uv[3] / model.texHeight
                when (dir) {
                    "up" -> { v(vc, e, n, x0, y1, z1, u0, v1); v(vc, e, n, x1, y1, z1, u1, v1); v(vc, e, n, x1, y1, z0, u1, v0); v(vc, e, n, x0, y1, z0, u0, v0) }
                    "down" -> { v(vc, e, n, x0, y0, z0, u0, v1); v(vc, e, n, x1, y0, z0, u1, v1); v(vc, e, n, x1, y0, z1, u1, v0); v(vc, e, n, x0, y0, z1, u0, v0) }
                    "east" -> { v(vc, e, n, x1, y0, z1, u0, v1); v(vc, e, n, x1, y0, z0, u1, v1); v(vc, e, n, x1, y1, z0, u1, v0); v(vc, e, n, x1, y1, z1, u0, v0) }
                    "west" -> { v(vc, e, n, x0, y0, z0, u0, v1); v(vc, e, n, x0, y0, z1, u1, v1); v(vc, e, n, x0, y1, z1, u1, v0); v(vc, e, n, x0, y1, z0, u0, v0) }
                    "north" -> { v(vc, e, n, x1, y0, z0, u0, v1); v(vc, e, n, x0, y0, z0, u1, v1); v(vc, e, n, x0, y1, z0, u1, v0); v(vc, e, n, x1, y1, z0, u0, v0) }
                    "south" -> { v(vc, e, n, x0, y0, z1, u0, v1); v(vc, e, n, x1, y0, z1, u1, v1); v(vc, e, n, x1, y1, z1, u1, v0); v(vc, e, n, x0, y1, z1, u0, v0) }
                }
            }
        }
    }

    /** Procedural HUD panel in model space, placed from the model's "anchor" box (or a default box
     *  when there is no model), just in front of the anchor's front face. */
    private fun drawPanel(
        mc: class_310, matrices: class_4587, consumers: class_4597,
        view: WqView, textBg: Boolean, model: BbModel?,
    ) {
        val tr = mc.field_1772
        val ss = 1f / 16f
        // anchor box from the model, with a default when there is none; the panel is centred on its X
        val an = model?.anchor ?: floatArrayOf(-90f, -100f, 0f, 90f, 46f, 0f)
        val cxr = (an[0] + an[3]) / 2f
        val topY = an[4]
        val zz = an[5] + 0.6f                       // 0.6 px in front of the anchor's front face
        // anchor box size in model px, at least 16
        val wpx = (an[3] - an[0]).coerceAtLeast(16f)
        val hpxMesh = (an[4] - an[1]).coerceAtLeast(16f)
        matrices.method_22903()
        // The origin moves to the anchor's top edge at its X centre, 0.6 px in front of the face.
        // Panel Y is then measured downward from the top.
        matrices.method_22904((cxr * ss).toDouble(), (topY * ss).toDouble(), (zz * ss).toDouble())
        // Panel units per block, chosen so that PANEL_W units span the anchor width. Example: the
        // default anchor is 180 px wide, so 180/16/180 = 0.0625 and the clamp leaves it unchanged.
        // The clamp bounds the text size for extreme anchors.
        val pitch = (wpx * ss / PANEL_W).coerceIn(0.003f, 0.06f)
        // depthScale must be set before any rect, text or face quad is drawn, because all of them
        // multiply z by it. Example: pitch 0.0625 gives 0.5/1 = 0.5. It is shared mutable state,
        // so it is only valid for the panel currently being drawn.
        depthScale = 0.5f / (pitch * 16f)
        // The negative Y scale flips the axis so panel Y grows downward from topY, as text
        // rendering expects.
        matrices.method_22905(pitch, -pitch, pitch)
        val halfWm = PANEL_W / 2f
        // This converts the anchor height from model px into panel units. Example: 146 px * (1/16)
        // / pitch 0.0625 gives 146 panel units. Every vertical layout check compares against this
        // value.
        val hpx = hpxMesh * ss / pitch  // anchor height in panel units — panel must fit
        val left = -halfWm; val right = halfWm
        fun rect(x0: Float, y0: Float, x1: Float, y1: Float, c: Int, z: Float = -0.6f) =
            WqBoardRenderer.rect(matrices, consumers, x0, y0, x1, y1, c, z)
        val active = view.phase == "ACTIVE"
        val lb = view.leaderboard
        val lineH = LINE
        val headerH = 12f
        val y = Ref.FloatRef()
        // optional translucent backdrop behind the whole panel
        if (textBg) rect(left, 0f, right, hpx, -955643362, -0.64f)
        // header band
        rectSolid(matrices, consumers, left, 0f, right, headerH, 0xFF1A1A3C.toInt(), -0.6f)
        rect(left, 0f, right, 0.7f, 0xCCFFD24D.toInt(), -0.55f)
        rect(left, headerH - 0.7f, right, headerH, 0x88FFD24D.toInt(), -0.55f)
        y.element = 2f
        drawPanelCenter(y, hpx, tr, matrices, consumers, "§6" + WqTexts.t("boardHeader", "W O R L D   Q U E S T"))
        y.element = headerH + 2f
        if (active) {
            // quest title + donate item icons, centred and trimmed to the panel width
            run {
                val donate = if (view.activeQuestJson.isBlank()) emptyList() else WqDonate.items(view.activeQuestJson)
                val segs = WqRich.trimToWidth(tr, WqRich.parse(view.questName, donate), (PANEL_W - 8f).toInt(), "§e")
                if (segs.size == 1 && segs[0] is String) {
                    drawPanelCenter(y, hpx, tr, matrices, consumers, "§e" + segs[0])
                } else {
                    val total = WqRich.width(tr, segs, "§e")
                    var rxp = -total / 2f
                    for (s in segs) {
                        if (s is String) { drawPanelText(matrices, tr, y, consumers, "§e$s", rxp); rxp += tr.method_1727("§e$s") }
                        else { itemIcon(matrices, consumers, s as class_1799, rxp + 5f, y.element + 3.5f, 9f); rxp += 10f }
                    }
                    y.element += lineH
                }
            }
            // Percent is clamped to 0..100. A zero or negative target shows 0% so there is no
            // division by zero.
            val pct = if (view.target > 0) (view.progress * 100 / view.target).toInt().coerceIn(0, 100) else 0
            // progress bar: frame, dark trough, vertical gradient fill with a top gloss line and leading edge
            run {
                val barY = y.element; val barH = 6f; val bx0 = left + 2f; val bx1 = right - 2f; val bw = bx1 - bx0
                rect(bx0 - 0.7f, barY - 0.7f, bx1 + 0.7f, barY + barH + 0.7f, 0x66000000, -0.58f)
                rect(bx0, barY, bx1, barY + barH, 0xCC0C0C1A.toInt(), -0.56f)
                val fw = bw * pct / 100f
                // Fills narrower than half a unit are skipped, which avoids a sliver of gloss and
                // edge at near 0%.
                if (fw > 0.5f) {
                    rectVGrad(matrices, consumers, bx0, barY, bx0 + fw, barY + barH, 0xFF5BF08A.toInt(), 0xFF128F42.toInt(), -0.52f)
                    rect(bx0, barY, bx0 + fw, barY + 1f, 0xCCE7FFE9.toInt(), -0.5f)                 // top gloss line
                    rect(bx0 + fw - 0.7f, barY, bx0 + fw, barY + barH, 0xAAE7FFE9.toInt(), -0.5f)   // leading edge
                }
                y.element += barH + 3f
            }
            // centred count: current / target and the percentage
            drawPanelCenter(y, hpx, tr, matrices, consumers, "§f${view.progress} §7/ §f${view.target}   §a$pct%")
            // contribution leaderboard: a title band, then a scrollable list fitted to the board height
            val bandTop = y.element
            val bandH = 11f
            rectSolid(matrices, consumers, left, bandTop, right, bandTop + bandH, PANEL_BG, -0.6f)
            rect(left, bandTop, right, bandTop + 0.5f, 0x66FFD24D, -0.55f)
            y.element = bandTop + 2f
            drawPanelCenter(y, hpx, tr, matrices, consumers, "§e" + WqTexts.t("lbTitle", "อันดับคะแนนผู้เข้าร่วม"))
            y.element = bandTop + 13f
            val lbTop = y.element
            // as many rows as fit below the title band
            val visRows = (((hpx - lbTop - 1f) / lineH).toInt()).coerceIn(1, VISIBLE_ROWS)
            // Scroll is clamped here on every frame because the row count depends on the board
            // height. A stored scroll from a taller board or a longer list would otherwise start
            // past the end.
            val maxScroll = (lb.size - visRows).coerceAtLeast(0)
            if (WqBoardController.scroll > maxScroll) WqBoardController.scroll = maxScroll
            if (WqBoardController.scroll < 0) WqBoardController.scroll = 0
            val startRow = WqBoardController.scroll
            val hasSb = lb.size > visRows
            val amtRight = right - if (hasSb) 5f else 2f       // leave a thin scrollbar lane
            rectSolid(matrices, consumers, left, lbTop - 2f, right, hpx, PANEL_BG, -0.6f)
            if (lb.isEmpty()) {
                drawPanelCenter(y, hpx, tr, matrices, consumers, "§7ยังไม่มีใครช่วย — เริ่มเลยเป็นคนแรก!")
            } else {
                for (i in startRow until minOf(startRow + visRows, lb.size)) {
                    drawPanelRow(y, hpx, view, matrices, consumers, left, amtRight, tr, lb[i], i)
                }
            }
            // scrollbar only when there's something to scroll — track and thumb
            if (hasSb) {
                val sbTop = lbTop
                val sbH = visRows * lineH
                val sx = right - 3.5f
                rect(sx, sbTop, sx + 2f, sbTop + sbH, 0x55000000, -0.55f)
                // Thumb length is the visible fraction of the list, floored at 6 units. Example:
                // visRows 5 with 20 rows and sbH 50 gives 50*5/20 = 12.5.
                val thumbH = (sbH * visRows / lb.size).coerceAtLeast(6f)
                // Dividing by maxScroll is only reached when hasSb is true, which means lb.size >
                // visRows, so maxScroll is at least 1. The thumb runs from sbTop at scroll 0 to
                // sbTop + sbH - thumbH at the last scroll.
                val thumbY = sbTop + (sbH - thumbH) * startRow / maxScroll
                rect(sx, thumbY, sx + 2f, thumbY + thumbH, 0xCC7CC8FF.toInt(), -0.5f)
            }
        } else if (view.phase == "REST") {
            // ── REST phase: "next quest in …" countdown, then the latest champion card ──
            val ct = headerH + 2f + (hpx - (headerH + 2f)) * 0.08f
            val gap = ct - headerH
            y.element = ct
            drawPanelCenter(y, hpx, tr, matrices, consumers, "§7" + WqTexts.t("nextStartText", "เควสถัดไปเริ่มใน ") + countdown(view.nextStartAtMs))
            val hist = view.history
            val h0 = hist.firstOrNull()
            if (h0 == null) {
                y.element = headerH + 2f + (hpx - (headerH + 2f)) * 0.45f
                drawPanelCenter(y, hpx, tr, matrices, consumers, "§8ยังไม่มีเควสที่จบไป")
            } else {
                // champion card below the countdown line, kept clear of the bottom line
                val cardW = 14f; val cardH = 52f
                val gl = 10f
                // The card top is kept at least 10 units plus 6 above the bottom line's area, but
                // never above the current text cursor. The lower bound wins when both bounds
                // clash.
                val topY = (ct + gl + gap).coerceAtMost(hpx - cardH - 10f - 6f).coerceAtLeast(y.element + 2f)
                rect(left + cardW, topY, right - cardW, topY + cardH, 0xCC1A1A3C.toInt(), -0.6f)
                rect(left + cardW, topY, right - cardW, topY + 0.6f, 0xAAFFD24D.toInt(), -0.55f)           // gold rule
                rect(left + cardW, topY + cardH - 0.6f, right - cardW, topY + cardH, 0xAAFFD24D.toInt(), -0.55f)
                y.element = topY + 6f
                drawPanelCenter(y, hpx, tr, matrices, consumers, "§6" + WqTexts.t("championCardTitle", "★ แชมป์เควสล่าสุด ★"))
                y.element += 3f
                drawPanelCenter(y, hpx, tr, matrices, consumers, "§e" + trimc(h0.questName, 24))
                y.element += 4f
                // champion name + head (head-icon + text composite centered)
                val cn = "§6" + trimc(h0.championName, 16)
                val cx2 = -(tr.method_1727(cn) + 13f) / 2f
                faceQuad(matrices, consumers, h0.championUuid, cx2, y.element - 1f, 9f)
                drawPanelText(matrices, tr, y, consumers, cn, cx2 + 13f)
                y.element += lineH
                // streak (consecutive history rows with the same champion), else the previous champion,
                // on the bottom line
                var streak = 1
                // The streak counts the leading history entries with the same non-blank champion
                // UUID, starting from 1 for h0.
                while (streak < hist.size && hist[streak].championUuid.isNotBlank() && hist[streak].championUuid == h0.championUuid) streak++
                val runner = hist.getOrNull(1)
                if (streak >= 2) {
                    y.element = hpx - lineH - 3f
                    drawPanelCenter(y, hpx, tr, matrices, consumers, "§6" + WqTexts.t("streakText", "★ แชมป์ {n} สมัยซ้อน ★").replace("{n}", streak.toString()))
                } else if (runner != null) {
                    y.element = hpx - lineH - 3f
                    drawPanelCenter(y, hpx, tr, matrices, consumers, "§8" + WqTexts.t("prevText", "ก่อนหน้า: ") + "§7" + trimc(runner.championName, 14))
                }
            }
        } else {
            // IDLE: no quest running — two quiet lines in the upper part of the board.
            y.element = headerH + 2f + (hpx - (headerH + 2f)) * 0.4f
            drawPanelCenter(y, hpx, tr, matrices, consumers, "§7" + WqTexts.t("idleLine1", "ยังไม่มีเควสที่กำลังทำ"))
            y.element += 3f
            drawPanelCenter(y, hpx, tr, matrices, consumers, "§8" + WqTexts.t("idleLine2", "โปรดรอเควสถัดไปเริ่ม"))
        }
        matrices.method_22909()
    }

    /** Item model icon at panel pixel (cx, cy); sz = mesh px. Caller owns the panel transform. */
    private fun itemIcon(matrices: class_4587, consumers: class_4597, stack: class_1799, cx: Float, cy: Float, sz: Float) {
        val mc = class_310.method_1551()
        matrices.method_22903()
        matrices.method_46416(cx, cy, 0.3f)                // in front of the board face
        // Z is squashed to a tenth so the item model stays close to the board face.
        matrices.method_22905(sz, -sz, sz * 0.1f)
        try {
            mc.method_1480().method_23178(stack, class_811.field_4317,
                15728880, class_4608.field_21444, matrices, consumers, mc.field_1687, 0)
        } catch (_: Exception) {}
        matrices.method_22909()
    }

    /** The donor's face = layer-1 (front) + layer-2 (hat overlay) of their skin UV, depth-sorted. */
    private fun faceQuad(matrices: class_4587, consumers: class_4597, uuid: String, x: Float, y: Float, sz: Float) {
        val skin = skinFor(uuid) ?: return
        val e = matrices.method_23760()
        faceQuadFace(consumers, skin, x, y, sz, e, 0.125f, 0.125f, 0.25f, 0.25f, -0.5f)
        // The hat overlay sits at z -0.48, slightly closer than the face layer at -0.5, so it
        // draws over it.
        faceQuadFace(consumers, skin, x, y, sz, e, 0.625f, 0.125f, 0.75f, 0.25f, -0.48f)
    }

    /** The player's own skin (cached tab-list entry, else the deterministic default skin for the UUID). */
    private fun skinFor(uuid: String): class_2960? = try {
        val id = UUID.fromString(uuid)
        val nh = class_310.method_1551().method_1562()
        // If there is no tab-list entry, the skin falls back to the default skin for the UUID. A
        // malformed UUID string makes the function return null, and no head is drawn.
        nh?.method_2871(id)?.method_52810()?.comp_1626()
            ?: class_1068.method_4648(id).comp_1626()
    } catch (_: Exception) { null }

    // one vertex of a fully lit board-local textured quad
    private fun faceQuadVertex(
        vc: class_4588, e: class_4587.class_4665,
        zz: Float, px: Float, py: Float, u: Float, v: Float,
    ) {
        // The z offset is scaled by depthScale so the head layers keep fixed model-space spacing
        // from the board face.
        vc.method_56824(e, px, py, zz * depthScale)
            .method_1336(255, 255, 255, 255).method_22913(u, v)
            .method_22922(class_4608.field_21444).method_60803(15728880)
            .method_60831(e, 0f, 0f, 1f)
    }

    private fun faceQuadFace(
        consumers: class_4597, skin: class_2960, x: Float, y: Float, sz: Float,
        e: class_4587.class_4665,
        uMin: Float, vMin: Float, uMax: Float, vMax: Float, zz: Float,
    ) {
        val vc = consumers.getBuffer(class_1921.method_23580(skin))
        faceQuadVertex(vc, e, zz, x, y + sz, uMin, vMax); faceQuadVertex(vc, e, zz, x + sz, y + sz, uMax, vMax)
        faceQuadVertex(vc, e, zz, x + sz, y, uMax, vMin); faceQuadVertex(vc, e, zz, x, y, uMin, vMin)
    }

    private const val PANEL_W = 180f

    // Row pitch of one text line in panel units; every row position and the row-count budget derive from it.
    private const val LINE = 10f

    // Most leaderboard rows shown at once; the real count is fitted to the board at draw time
    // so no row spills past the panel bottom.
    private const val VISIBLE_ROWS = 8

    private const val PANEL_BG = 0xFF141432.toInt()

    private val FACE_NORMAL = mapOf(
        "north" to floatArrayOf(0f, 0f, -1f), "south" to floatArrayOf(0f, 0f, 1f),
        "west" to floatArrayOf(-1f, 0f, 0f), "east" to floatArrayOf(1f, 0f, 0f),
        "up" to floatArrayOf(0f, 1f, 0f), "down" to floatArrayOf(0f, -1f, 0f),
    )

    /** Scales panel z offsets so the depth steps stay the same in model space whatever the panel scale (set per panel). */
    private var depthScale = 1f

    // faint see-through copy first, then the normal text on top
    private fun drawPanelText(matrices: class_4587, tr: class_327, y: Ref.FloatRef, consumers: class_4597, txt: String, xx: Float, color: Int = -1) {
        val m = matrices.method_23760().method_23761()
        // The see-through pass shows faintly through geometry in front. The normal pass then draws
        // the opaque text on top.
        tr.method_27521(txt, xx, y.element, 0x66FFFFFF, false, m, consumers, class_327.class_6415.field_33994, 0, 0xF000F0)
        tr.method_27521(txt, xx, y.element, color, false, m, consumers, class_327.class_6415.field_33993, 0, 0xF000F0)
    }

    private fun drawPanelCenter(y: Ref.FloatRef, hpx: Float, tr: class_327, matrices: class_4587, consumers: class_4597, txt: String, color: Int = -1) {
        // Lines that would cross the panel bottom are dropped silently, and the cursor does not
        // advance.
        if (y.element + LINE <= hpx) {
            drawPanelText(matrices, tr, y, consumers, txt, -tr.method_1727(txt) / 2f, color)
            y.element += LINE
        }
    }

    /** One leaderboard row: tinted background, rank, player head, name trimmed to fit, amount right-aligned. */
    private fun drawPanelRow(
        y: Ref.FloatRef, hpx: Float, view: WqView, matrices: class_4587, consumers: class_4597,
        left: Float, amtRight: Float, tr: class_327, r: WqView.Row, idx: Int,
    ) {
        // A row needs LINE-1 units, because its tint begins 1 unit above y.
        if (y.element + LINE - 1 > hpx) return          // row must fit the board frame
        val isMe = view.myUuid.isNotEmpty() && r.uuid == view.myUuid
        // alpha-blend the row tint over the opaque panel colour
        fun over(base: Int, tint: Int): Int {
            // The tint's alpha blends it over the opaque panel colour, and the result is always
            // fully opaque.
            val ta = (tint ushr 24) / 255f
            return (0xFF shl 24) or
                (overChannel(tint, ta, base, 16) shl 16) or
                (overChannel(tint, ta, base, 8) shl 8) or
                overChannel(tint, ta, base, 0)
        }
        rectSolid(matrices, consumers, left + 1f, y.element - 1f, amtRight + 1f, y.element + LINE - 1f,
            over(PANEL_BG, WqLeaderFmt.rowBg(idx, isMe)), -0.56f)
        var x = left + 3f
        val rk = WqLeaderFmt.rank(idx)
        drawPanelText(matrices, tr, y, consumers, rk, x)
        x += tr.method_1727(rk) + 2f
        faceQuad(matrices, consumers, r.uuid, x, y.element - 1f, 8f)
        x += 11f
        val amt = WqLeaderFmt.amount(r.amount)
        val tag = WqLeaderFmt.youTag(isMe)
        // fit the name into the free lane between head and amount: drop trailing characters until it fits
        val availW = (amtRight - tr.method_1727(amt)) - 4f - x - tr.method_1727(tag)
        var nm = r.name
        while (nm.isNotEmpty() && tr.method_1727(nm) > availW) nm = nm.dropLast(1)
        drawPanelText(matrices, tr, y, consumers, WqLeaderFmt.nameColor(isMe) + nm + tag, x)
        drawPanelText(matrices, tr, y, consumers, amt, amtRight - tr.method_1727(amt))
        y.element += LINE
    }

    private fun overChannel(tint: Int, ta: Float, base: Int, sh: Int): Int =
        (((tint ushr sh) and 0xFF) * ta + ((base ushr sh) and 0xFF) * (1f - ta)).toInt().coerceIn(0, 255)

    private fun rect(m: class_4587, c: class_4597, x0: Float, y0: Float, x1: Float, y1: Float, argb: Int, z: Float = -0.6f) {
        val vc = c.getBuffer(class_1921.method_23580(WhiteTex.id()))
        val e = m.method_23760()
        // sample the centre of the white texture; the colour comes from the vertices
        val a = (argb ushr 24) and 0xFF; val r = (argb ushr 16) and 0xFF; val g = (argb ushr 8) and 0xFF; val b = argb and 0xFF
        vc.method_56824(e, x0, y1, z * depthScale).method_1336(r, g, b, a).method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_60803(15728880).method_60831(e, 0f, 0f, 1f)
        vc.method_56824(e, x1, y1, z * depthScale).method_1336(r, g, b, a).method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_60803(15728880).method_60831(e, 0f, 0f, 1f)
        vc.method_56824(e, x1, y0, z * depthScale).method_1336(r, g, b, a).method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_60803(15728880).method_60831(e, 0f, 0f, 1f)
        vc.method_56824(e, x0, y0, z * depthScale).method_1336(r, g, b, a).method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_60803(15728880).method_60831(e, 0f, 0f, 1f)
    }

    /** OPAQUE flat fill: alpha ignored, fully occluding — the mesh art never shows through these panels. */
    private fun rectSolid(m: class_4587, c: class_4597, x0: Float, y0: Float, x1: Float, y1: Float, argb: Int, z: Float) {
        val vc = c.getBuffer(class_1921.method_23578(WhiteTex.id()))
        val e = m.method_23760()
        val r = (argb ushr 16) and 0xFF; val g = (argb ushr 8) and 0xFF; val b = argb and 0xFF
        vc.method_56824(e, x0, y1, z * depthScale).method_1336(r, g, b, 255).method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_60803(15728880).method_60831(e, 0f, 0f, 1f)
        vc.method_56824(e, x1, y1, z * depthScale).method_1336(r, g, b, 255).method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_60803(15728880).method_60831(e, 0f, 0f, 1f)
        vc.method_56824(e, x1, y0, z * depthScale).method_1336(r, g, b, 255).method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_60803(15728880).method_60831(e, 0f, 0f, 1f)
        vc.method_56824(e, x0, y0, z * depthScale).method_1336(r, g, b, 255).method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_60803(15728880).method_60831(e, 0f, 0f, 1f)
    }

    /** Vertical gradient fill (progress bars): colored vertices on the translucent layer. */
    private fun rectVGrad(m: class_4587, c: class_4597, x0: Float, y0: Float, x1: Float, y1: Float, argbTop: Int, argbBot: Int, z: Float) {
        val vc = c.getBuffer(class_1921.method_23580(WhiteTex.id()))
        val e = m.method_23760()
        fun v(px: Float, py: Float, col: Int) =
            vc.method_56824(e, px, py, z * depthScale).method_1336((col ushr 16) and 0xFF, (col ushr 8) and 0xFF, col and 0xFF, (col ushr 24) and 0xFF)
                .method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_60803(15728880).method_60831(e, 0f, 0f, 1f)
        v(x0, y1, argbBot); v(x1, y1, argbBot); v(x1, y0, argbTop); v(x0, y0, argbTop)
    }

    private fun trimc(s: String, max: Int): String =
        if (s.length > max) s.take(max) else s

    private fun countdown(target: Long): String {
        // Past targets show 0 seconds. The largest non-zero unit picks the format: days with
        // hours, hours with minutes, minutes, or seconds.
        val sec = ((target - System.currentTimeMillis()) / 1000).coerceAtLeast(0)
        val d = sec / 86400; val h = (sec % 86400) / 3600; val m = (sec % 3600) / 60
        return when {
            d > 0 -> "§f$d วัน $h ชม."
            h > 0 -> "§f$h ชม. $m นาที"
            m > 0 -> "§f$m นาที"
            else -> "§f${sec % 60} วิ"
        }
    }

    private fun v(vc: class_4588, e: class_4587.class_4665, n: FloatArray, x: Float, y: Float, z: Float, u: Float, v: Float) {
        vc.method_56824(e, x, y, z).method_1336(255, 255, 255, 255).method_22913(u, v).method_22922(class_4608.field_21444).method_60803(15728880).method_60831(e, n[0], n[1], n[2])
    }
}
