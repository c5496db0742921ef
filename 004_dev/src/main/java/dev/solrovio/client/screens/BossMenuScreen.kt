/*
 * Shows a centred panel listing the top-level bosses from ClientBoss.config (entries with a blank
 * poolParentId), with Edit, Rename and delete buttons per row, a Create button, a slider for
 * playerPokemonScale, and Save and Cancel buttons. method_25426 computes every rectangle into
 * fields. The render method draws from those fields and refills the per-row hit lists, which the
 * click handler then tests against. Rename and the slider change the shared config object in
 * place. That config goes out through ClientBoss.sendSave only on Save & Close or just before a
 * delete, and Cancel closes without calling it.
 */
package dev.solrovio.client.screens

import dev.solrovio.client.ClientBoss
import dev.solrovio.config.Boss
import dev.solrovio.network.BossActionPayload
import dev.melrito.client.GameUi
import dev.melrito.client.RowList
import dev.melrito.client.UiAutoScale
import kotlin.math.roundToInt
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class BossMenuScreen : class_437(class_2561.method_43470("Boss")), UiAutoScale {
  override fun uiNeedW() = panelW + 16
  override fun uiNeedH() = panelH + 16

  override fun method_25426() {
    // Centres the panel in field_22789 by field_22790, and everything else is placed relative to
    // px and py.
    px = (field_22789 - panelW) / 2
    py = (field_22790 - panelH) / 2
    bCreate = intArrayOf(px + 16, py + 30, panelW - 32, 18)
    listX = px + 16; listY = py + 56; listW = panelW - 32 - 6
    // With panelH 252 and rowH 22 this gives (252 - 56 - 64) / 22 = 6 rows. rl reads the value
    // lazily, so it must be set before rl is first used.
    visibleRows = (panelH - 56 - 64) / rowH
    trackX = px + 150; trackY = py + panelH - 48
    bSave = intArrayOf(px + 16, py + panelH - 26, (panelW - 32) / 2 - 3, 18)
    bCancel = intArrayOf(px + 16 + (panelW - 32) / 2 + 3, py + panelH - 26, (panelW - 32) / 2 - 3, 18)
  }

  private fun track() = intArrayOf(trackX, trackY, trackW, 14)
  /**
   * Maps the value linearly onto the 120-pixel track: v = 1.0 gives trackX + (0.8 / 4.8) * 120 =
   * trackX + 20.
   */
  private fun thumbX(v: Double): Int = trackX + (((v - minV) / (maxV - minV)) * trackW).toInt()
  private fun valueFromX(mx: Double): Double {
    // Clamps the click position so a point past either end still gives minV or maxV.
    val frac = ((mx - trackX) / trackW).coerceIn(0.0, 1.0)
    // Rounds to one decimal: halfway along the track gives 0.2 + 0.5 * 4.8 = 2.6.
    return (minV + frac * (maxV - minV)).let { (it * 10).roundToInt() / 10.0 }
  }

  private fun fmt(v: Double): String = if (v == v.toLong().toDouble()) "${v.toLong()}.0" else "$v"

  override fun method_25394(c: class_332, mouseX: Int, mouseY: Int, delta: Float) {
    method_25420(c, mouseX, mouseY, delta)
    Ui.panel(c, px, py, panelW, panelH)
    // Keeps each entry's index into the full bosses list, because the row buttons act on that
    // index rather than on the position within tops.
    val tops = ClientBoss.config.bosses.withIndex().filter { it.value.poolParentId.isBlank() }
    Ui.title(c, field_22793, Ui.colorize("\u00a7fBoss \u00a77(${tops.size})"), px + panelW / 2, py + 12, 0xFFFFFF)
    val stamp = Ui.colorize("\u00a78ui 09-15"); c.method_27535(field_22793, stamp, px + panelW - 10 - field_22793.method_27525(stamp), py + 12, 0x666666)

    Ui.button(c, field_22793, bCreate, "\u00a7a+ Create Boss", mouseX, mouseY, 0xCC1F4D1F.toInt())

    // The rectangles are rebuilt each frame, so clicks are tested against the layout of the last
    // drawn frame, including the current scroll.
    editRects.clear(); renameRects.clear(); deleteRects.clear()
    rl.draw(c, tops.size, listX, listY, listW, listX + listW + 2, mouseX, mouseY) { k, y, mx, my ->
      val (idx, b) = tops[k]; val gx = listX; val gw = listW
      GameUi.inset(c, gx, y, gw, rowH - 3)
      val label = if (b.isPool) {
        // Counts every entry whose poolParentId points at this pool.
        val cnt = ClientBoss.config.bosses.count { it.poolParentId == b.id }
        "\u00a7d[Random] \u00a7e" + Ui.trimEllipsis(field_22793, b.name, 80) + " \u00a77\u2014 " + cnt + " mons"
      } else {
        val sp = if (b.species.isBlank()) "\u00a78(no species)" else "\u00a7f" + b.species
        val spawn = if (b.hasSpawn) "\u00a78(" + b.x + "," + b.y + "," + b.z + ")" else "\u00a7c(no spawn)"
        "\u00a7e" + Ui.trimEllipsis(field_22793, b.name, 80) + " \u00a77\u2014 " + sp + " " + spawn
      }
      c.method_27535(field_22793, Ui.colorize(label), gx + 5, y + 5, 0xFFFFFF)
      // Buttons are laid out right to left: delete takes the last 22 pixels, Rename sits 52 to its
      // left and Edit 46 to the left of Rename, each leaving a 2-pixel gap.
      val del = intArrayOf(gx + gw - 22, y + 1, 22, rowH - 5)
      val ren = intArrayOf(del[0] - 52, y + 1, 50, rowH - 5)
      val edt = intArrayOf(ren[0] - 46, y + 1, 44, rowH - 5)
      Ui.button(c, field_22793, edt, "\u00a7bEdit", mx, my)
      Ui.button(c, field_22793, ren, "\u00a7eRename", mx, my, 0xCC6A5A1A.toInt())
      Ui.button(c, field_22793, del, "\u00a7cX", mx, my, 0xCC5A1A1A.toInt())
      editRects.add(idx to edt); renameRects.add(idx to ren); deleteRects.add(idx to del)
    }
    if (tops.isEmpty()) c.method_27535(field_22793, Ui.colorize("\u00a78(no bosses \u2014 click Create Boss)"), listX + 4, listY + 4, 0xAAAAAA)

    // slider "Player Pokemon size"
    val v = ClientBoss.config.playerPokemonScale.coerceIn(minV, maxV)
    c.method_27535(field_22793, Ui.colorize("\u00a77Player Pokemon size:"), px + 16, trackY + 3, 0xAAAAAA)
    val lineY = trackY + 7
    c.method_25294(trackX, lineY - 1, trackX + trackW, lineY + 1, 0xFF303036.toInt())
    val tx = thumbX(v); c.method_25294(trackX, lineY - 1, tx, lineY + 1, 0xFF55AAFF.toInt())
    c.method_25294(tx - 2, trackY, tx + 3, trackY + 14, 0xFFFFFFFF.toInt())
    c.method_27535(field_22793, Ui.colorize("\u00a7b" + fmt(v) + "x"), trackX + trackW + 8, trackY + 3, 0xFFFFFF)

    Ui.button(c, field_22793, bSave, "\u00a7aSave & Close", mouseX, mouseY, 0xCC1F4D1F.toInt())
    Ui.button(c, field_22793, bCancel, "\u00a77Cancel", mouseX, mouseY)
    super.method_25394(c, mouseX, mouseY, delta)
  }

  /**
   * Always reports the scroll as handled, whatever the cursor position.
   */
  override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean { rl.scrolled(v); return true }

  override fun method_25402(mx: Double, my: Double, b: Int): Boolean {
    if (b == 0) {
      // The list gets the first chance at a left click, then the slider track, then Create; row
      // buttons count only while the cursor is inside the list area.
      if (rl.clicked(mx, my)) return true
      if (Ui.hit(track(), mx, my)) { ClientBoss.config.playerPokemonScale = valueFromX(mx); dragging = true; return true }
      if (Ui.hit(bCreate, mx, my)) { field_22787?.method_1507(CreateBossChoiceScreen(this)); return true }
      if (rl.inside(mx, my)) for ((idx, r) in editRects) if (Ui.hit(r, mx, my)) {
        // getOrNull covers an index that no longer exists because the list changed since the last
        // frame; the click is still consumed.
        val b = ClientBoss.config.bosses.getOrNull(idx) ?: return true
        field_22787?.method_1507(if (b.isPool) PoolEditScreen(this, idx) else BossEditScreen(this, idx)); return true
      }
      if (rl.inside(mx, my)) for ((idx, r) in renameRects) if (Ui.hit(r, mx, my)) {
        val b = ClientBoss.config.bosses.getOrNull(idx) ?: return true
        // The callback looks the index up again when the text is confirmed and does nothing if
        // that entry is gone.
        field_22787?.method_1507(TextInputScreen(this, "Rename boss", b.name, 48) { v -> ClientBoss.config.bosses.getOrNull(idx)?.name = v })
        return true
      }
      if (rl.inside(mx, my)) for ((idx, r) in deleteRects) if (Ui.hit(r, mx, my)) {
        val id = ClientBoss.config.bosses.getOrNull(idx)?.id ?: return true
        // Sends the current config first, so the delete action goes out after any in-memory edits.
        ClientBoss.sendSave()
        ClientPlayNetworking.send(BossActionPayload("delete", id, ""))
        return true
      }
      if (Ui.hit(bSave, mx, my)) { ClientBoss.sendSave(true); method_25419(); return true }
      if (Ui.hit(bCancel, mx, my)) { method_25419(); return true }
    }
    return super.method_25402(mx, my, b)
  }

  override fun method_25403(mx: Double, my: Double, b: Int, dx: Double, dy: Double): Boolean {
    if (rl.dragged(my)) return true
    // Once a press started on the track, dragging keeps updating the value even when the cursor
    // leaves the track.
    if (dragging) { ClientBoss.config.playerPokemonScale = valueFromX(mx); return true }
    return super.method_25403(mx, my, b, dx, dy)
  }

  override fun method_25406(mx: Double, my: Double, b: Int): Boolean {
    // rl is released for any button, but the slider drag ends only on button 0.
    rl.released(); if (b == 0) dragging = false
    return super.method_25406(mx, my, b)
  }

  override fun method_25421(): Boolean = false
  private val panelW = 340; private val panelH = 252; private val rowH = 22
  private val minV = 0.2; private val maxV = 5.0
  private var px = 0; private var py = 0
  private var listX = 0; private var listY = 0; private var listW = 0; private var visibleRows = 0; private var scroll = 0
  private var bCreate = intArrayOf(0, 0, 0, 0); private var bSave = intArrayOf(0, 0, 0, 0); private var bCancel = intArrayOf(0, 0, 0, 0)
  private var trackX = 0; private val trackW = 120; private var trackY = 0
  private var dragging = false
  private val editRects = ArrayList<Pair<Int, IntArray>>(); private val renameRects = ArrayList<Pair<Int, IntArray>>(); private val deleteRects = ArrayList<Pair<Int, IntArray>>()
  /**
   * by lazy creates the list on first access with visibleRows as it was then; later layout runs do
   * not resize it.
   */
  private val rl by lazy { RowList(rowH, visibleRows) }
}
