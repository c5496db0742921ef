package dev.galnonia.client

import dev.ixvonor.bbmodel.BbAnimPlayer
import dev.ixvonor.bbmodel.BbAnimRender
import dev.ixvonor.bbmodel.BbAnimatedModel
import dev.galnonia.block.BaccaratTableBlockEntity
import dev.galnonia.block.TableBones
import dev.galnonia.block.TableShapes
import dev.galnonia.block.TableTransform
import dev.galnonia.game.Cards
import dev.galnonia.game.Slot

import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1921
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2741
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_4608
import net.minecraft.class_5614
import net.minecraft.class_7833
import net.minecraft.class_827

/**
 * Renders the baccarat table: the model with its settled cards, cards in flight,
 * chip stacks and the status board. The whole render pose is yawed by the block facing.
 */
@Environment(EnvType.CLIENT)
class TableRenderer(@Suppress("UNUSED_PARAMETER") ctx: class_5614.class_5615) : class_827<BaccaratTableBlockEntity> {
    override fun method_33893(): Int = 128

    override fun method_3563(be: BaccaratTableBlockEntity): Boolean = true

    private val clocks = HashMap<class_2338, BbAnimPlayer>()
    private val cubeSlots = HashMap<String, IntArray>()

    override fun method_3569(
        be: BaccaratTableBlockEntity, tickDelta: Float,
        matrices: class_4587, vcp: class_4597, light: Int, overlay: Int,
    ) {
        val model = CsModels.model(be.modelName) ?: return
        val state = be.method_11010()
        val facing = if (state.method_28498(class_2741.field_12481))
            state.method_11654(class_2741.field_12481) else class_2350.field_11043
        val pos = be.method_11016()
        val table = TableClientState.get(pos)
        // There is one animation clock per table position, kept across frames.
        val clock = clocks.getOrPut(be.method_11016().method_10062()) { BbAnimPlayer("idle") }
        // Resume the table's current animation at its elapsed time.
        if (table != null && table.animName.isNotEmpty() && table.animAt != 0L) {
            val elapsed = (System.currentTimeMillis() - table.animAt) / 1000f
            val resolved = resolveAnim(model, table.animName)
            // An animation is resumed only while its elapsed time is inside its length. After
            // that, or when the name is unknown, the clock keeps whatever it was playing.
            if (resolved != null && elapsed < (model.animations[resolved]?.length ?: 0f)) {
                clock.playFrom(resolved, elapsed)
            }
        }

        matrices.method_22903()
        matrices.method_22904(0.5, 0.0, 0.5)
        matrices.method_22907(class_7833.field_40716.rotationDegrees(TableTransform.renderDegrees(facing).toFloat()))
        val s = be.scale / 16f
        matrices.method_22905(s, s, s)
        // Centre the model on the block centre.
        val c = TableShapes.centring(be.modelName)
        // The translate is skipped when the centring offset is zero.
        if (c[0] != 0.0 || c[1] != 0.0) matrices.method_22904(c[0], 0.0, c[1])

        // Swap in the dealer skin on the model's npc texture slot; rebuilt every frame.
        val textureOverrides = HashMap<Int, class_2960>()
        CsModels.dealerSkinId()?.let { id ->
            val npcSlot = model.textureSlot("npc")
            if (npcSlot >= 0) textureOverrides[npcSlot] = id
        }
        // Card cubes stay hidden until their card has landed face-up; then they get its face texture.
        val hidden = HashSet<String>()
        val now = System.currentTimeMillis()
        for (s in Slot.entries) {
            val v = table?.cards?.get(s)
            // This landed test must match the one in drawCardsInMotion. That way each card is
            // drawn exactly once, either as a model cube or in flight, and never both or neither.
            val landed = v != null && v.revealed && now - v.revealAt >= FLIP_MS
            if (!landed) {
                hidden.add(s.bone)
            } else {
                bindCardTexture(model, s, v!!.card, textureOverrides)
            }
        }
        model.tickTextures()
        BbAnimRender.draw(model, clock, matrices, vcp, light, textureOverrides, hiddenBones = hidden)

        if (table != null) {
            drawCardsInMotion(be, table, model, matrices, vcp, light, now)
            drawChips(be, table, matrices, vcp, light)
        }
        // BLANK lets the board draw its idle line even before any state has arrived for this
        // table.
        drawBoard(be, table ?: BLANK, facing, matrices, vcp)
        matrices.method_22909()
    }

    private fun bindCardTexture(
        model: BbAnimatedModel, slot: Slot, card: Int,
        into: MutableMap<Int, class_2960>,
    ) {
        // A negative card has no face, so the cube keeps its default texture.
        if (card < 0) return
        val cubeSlot = cardCubeSlot(model, slot)
        if (cubeSlot < 0) return
        val realSlot = model.textureSlot(Cards.texture(card))
        if (realSlot < 0) return
        model.textures.getOrNull(realSlot)?.let { into[cubeSlot] = it }
    }

    /** Cached per model: for each slot, the texture slot of its card bone. */
    private fun cardCubeSlot(model: BbAnimatedModel, slot: Slot): Int {
        // The cache is keyed by instance identity, so a reloaded model object gets its own slot
        // table. Identity hashes are not guaranteed unique.
        val key = System.identityHashCode(model).toString()
        val arr = cubeSlots.getOrPut(key) {
            // A bone with no texture slot stores a negative value, which bindCardTexture treats as
            // skip.
            IntArray(Slot.entries.size) { model.textureSlotOfBone(Slot.entries[it].bone) }
        }
        return arr[slot.ordinal]
    }

    /** Draws cards that are still flying from the shoe or flipping face-up. */
    private fun drawCardsInMotion(
        be: BaccaratTableBlockEntity, t: TableClientState.Table,
        model: BbAnimatedModel,
        matrices: class_4587, vcp: class_4597, light: Int,
        now: Long,
    ) {
        // The card back is a shared texture slot.
        val back = model.textures.getOrNull(model.textureSlot("card_back")) ?: return
        // Fallback shoe position when the model has no shoe pivot.
        val shoe = TableBones.pivot(be.modelName, "shoe") ?: doubleArrayOf(0.0, 17.0, 20.0)

        for ((slot, v) in t.cards) {
            val dest = TableBones.pivot(be.modelName, slot.bone) ?: continue
            // This uses the same rule as the render pass, so a card leaves the flight path on the
            // same frame its cube appears.
            val landed = v.revealed && now - v.revealAt >= FLIP_MS
            if (landed) continue   // settled cards live in the model cubes

            // Flight progress is clamped to 0..1, so a card dealt long ago sits on its bone until
            // it lands. For example, 210 ms after dealing, f = 0.5 and the hop peaks at 2.
            val f = ((now - v.dealtAt).toDouble() / FLIGHT_MS).coerceIn(0.0, 1.0)
            val px = lerp(shoe[0], dest[0], f)
            val pz = lerp(shoe[2], dest[2], f)
            val arc = sin(f * Math.PI) * 2.0   // small hop
            val py = lerp(shoe[1], dest[1], f) + arc
            // A card not yet revealed stays at 180, back up. Once revealed, it rotates to 0 over
            // FLIP_MS. At 150 ms it is at 90, the point where the face replaces the back.
            val flip = if (!v.revealed) 180.0
                       else 180.0 * (1.0 - ((now - v.revealAt).toDouble() / FLIP_MS).coerceIn(0.0, 1.0))

            val face = if (v.card >= 0) model.textures.getOrNull(model.textureSlot(Cards.texture(v.card))) else null
            matrices.method_22903()
            // Lift slightly above the felt.
            matrices.method_22904(px, py + 0.1, pz)
            // The third cards lie sideways.
            if (slot == Slot.PLAYER_3) matrices.method_22907(class_7833.field_40716.rotationDegrees(-90f))
            if (slot == Slot.BANKER_3) matrices.method_22907(class_7833.field_40716.rotationDegrees(90f))
            if (flip != 0.0) matrices.method_22907(class_7833.field_40718.rotationDegrees(flip.toFloat()))
            // The face is passed only past the halfway point of the flip, so the back shows while
            // the card is more than half turned. If the face texture is missing, only the back is
            // drawn.
            CardDraw.draw(matrices, vcp, light, if (flip < 90) face else null, back)
            matrices.method_22909()
        }
    }

    // ---- chip stacks -------------------------------------------------------

    /**
     * Draws each bet as 1000 and 100 chips, up to PER_STACK per stack, spread over
     * STACK_SPOTS around the bet spot's bone, capped at the table's max chips.
     */
    private fun drawChips(
        be: BaccaratTableBlockEntity, t: TableClientState.Table,
        matrices: class_4587, vcp: class_4597, light: Int,
    ) {
        if (t.bets.isEmpty()) return
        val big = CsModels.model("chip_1000.bbmodel")
        val small = CsModels.model("chip_100.bbmodel")
        if (big == null && small == null) return
        for (b in t.bets) {
            val p = TableBones.pivot(be.modelName, b.spot.bone(b.seat)) ?: continue
            var bigN = (b.amount / 1000L).toInt()
            // Only whole hundreds below a thousand become small chips, and anything under 100 is
            // not drawn. For example, 2350 gives 2 big and 3 small.
            var smallN = (b.amount % 1000L / 100L).toInt()
            // The cap is clamped to 1..45 (9 spots times 5), so a zero or oversized maxChips can
            // never ask for more chips than the spots can hold.
            val cap = t.maxChips.coerceIn(1, STACK_SPOTS.size * PER_STACK)
            // When the total exceeds the cap, big chips are kept first and small chips get what is
            // left. For example, 12300 with a cap of 10 gives 12 big and 3 small, which becomes 10
            // big and 0 small.
            if (bigN + smallN > cap) {
                bigN = min(bigN, cap)
                smallN = max(0, min(smallN, cap - bigN))
            }
            var stack = 0
            var placed = 0
            while (placed < bigN + smallN && stack < STACK_SPOTS.size) {
                val here = min(PER_STACK, bigN + smallN - placed)
                // Each further stack starts a sixth higher, so neighbouring stacks do not sit at
                // exactly the same height.
                var h = stack * 0.16666667f
                for (i in 0 until here) {
                    // Big chips are placed first, so they fill the lower and earlier stacks.
                    val useBig = (placed + i) < bigN
                    // If one chip model is absent, the other one stands in for it.
                    val chip = (if (useBig) big else small) ?: small ?: big
                    h = drawOneChip(
                        chip, matrices, vcp, light, p, STACK_SPOTS[stack], h,
                        seed = b.seat * 31 + b.spot.ordinal * 7 + stack * 13 + i,
                    )
                }
                placed += here
                stack++
            }
        }
    }

    private fun drawOneChip(
        chip: BbAnimatedModel?, matrices: class_4587, vcp: class_4597, light: Int,
        at: DoubleArray, offset: DoubleArray, height: Float, seed: Int,
    ): Float {
        // A missing model still advances the height, so the chips above keep the same positions.
        if (chip == null) return height + CHIP_H     // missing chips still take their height
        // Deterministic jitter and spin from the seed.
        val h1 = (seed * 1103515245 + 12345) and 0x7fffffff
        // Each offset takes two different decimal digits of h1, so the same seed always gives the
        // same pose across frames. With h1 = 12345, jx = (0.45 - 0.5) * 0.35 = -0.0175 and jz =
        // (0.23 - 0.5) * 0.35 = -0.0945.
        val jx = (h1 % 100 / 100.0 - 0.5) * 0.35
        val jz = (h1 / 100 % 100 / 100.0 - 0.5) * 0.35
        val jy = h1 / 10000 % 100 / 100.0 * (1f / 12f)
        val spin = (h1 / 1000000 % 360).toFloat()

        matrices.method_22903()
        matrices.method_22904(at[0] + offset[0] + jx, at[1] + height + 0.05 + jy, at[2] + offset[1] + jz)
        matrices.method_22907(class_7833.field_40716.rotationDegrees(spin))
        // Centre on X/Z and sit the chip's bottom at the stack height.
        matrices.method_22904(-(chip.minX + chip.maxX) / 2.0, -chip.minY.toDouble(), -(chip.minZ + chip.maxZ) / 2.0)
        chip.tickTextures()
        BbAnimRender.draw(chip, null, matrices, vcp, light)
        matrices.method_22909()
        return height + CHIP_H
    }

    /** Formats an amount with grouping separators followed by the currency symbol. */
    private fun fmtMoney(v: Long, symbol: String): String = String.format("%,d", v) + " " + symbol

    /** Status line for the table's current phase. */
    private fun boardLine(t: TableClientState.Table): String = when (t.phase) {
        "DEALING" -> "§cปิดรับ"
        "SETTLE" -> if (t.playerTotal >= 0) "§bP ${t.playerTotal}  §7-  §cB ${t.bankerTotal}" else t.result
        "BETTING" -> if (t.endsAt <= 0L) "§eรอเดิมพันแรก" else "§eรับเดิมพัน §f${t.secondsLeft()}"
        else -> "§7รอผู้เล่น"
    }

    private fun drawBoard(
        be: BaccaratTableBlockEntity, t: TableClientState.Table, facing: class_2350,
        matrices: class_4587, vcp: class_4597,
    ) {
        val p = TableBones.pivot(be.modelName, "screen") ?: return
        val id = HoloScreen.textureFor(be.method_11016(), t) ?: return
        val mc = class_310.method_1551()

        matrices.method_22903()
        matrices.method_22904(p[0], p[1], p[2])
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180f))
        val hw = BOARD_W / 2f; val hh = BOARD_H / 2f
        val e = matrices.method_23760()
        val vc = vcp.getBuffer(class_1921.method_23689(id))
        // Quad corners, with V flipped so the image reads upright.
        val pts = arrayOf(floatArrayOf(-hw, -hh, 0f), floatArrayOf(hw, -hh, 0f), floatArrayOf(hw, hh, 0f), floatArrayOf(-hw, hh, 0f))
        // Each UV pairs with the corner at the same index in pts.
        val uvs = arrayOf(floatArrayOf(0f, 1f), floatArrayOf(1f, 1f), floatArrayOf(1f, 0f), floatArrayOf(0f, 0f))
        for (i in 0 until 4) {
            vc.method_22918(e.method_23761(), pts[i][0], pts[i][1], pts[i][2])
                .method_22915(1f, 1f, 1f, 1f)
                .method_22913(uvs[i][0], uvs[i][1])
                .method_22922(class_4608.field_21444)
                .method_60803(15728880)
                .method_60831(e, 0f, 0f, 1f)
        }

        val tr = mc.field_1772
        val line = boardLine(t)
        if (line.isNotEmpty()) {
            matrices.method_22903(); matrices.method_22904(0.0, (hh - 6).toDouble(), 1.0)
            // The negative Y scale turns the text upright in this flipped space. The x offset
            // centres the line on the board.
            val ts = 0.3f; matrices.method_22905(ts, -ts, ts)
            tr.method_27521(line, -tr.method_1727(line) / 2f, 0f, 0xFFFFFFFF.toInt(), false,
                matrices.method_23760().method_23761(), vcp, class_327.class_6415.field_33993, 0, 15728880)
            matrices.method_22909()
        }
        matrices.method_22909()
    }

    /** First of the fallback names for [wanted] that the model has as an animation. */
    private fun resolveAnim(model: BbAnimatedModel, wanted: String): String? {
        val names = model.animations.keys.toList()
        val tries = when (wanted) {
            "deal_bank" -> listOf("deal_bank", "deal_banker", "deal")
            "deal_player" -> listOf("deal_player", "deal")
            else -> listOf(wanted)
        }
        // Names are tried in list order, so the most specific animation the model has wins.
        return tries.firstOrNull { it in names }
    }

    private fun lerp(a: Double, b: Double, t: Double) = a + (b - a) * t

    companion object {
        private const val FLIGHT_MS = 420.0
        private const val FLIP_MS = 300.0
        // Height one chip adds to its stack.
        private const val CHIP_H = 0.5f
        private const val PER_STACK = 5
        private const val AIM_RADIUS_PX = 5.0
        // Board panel size in model pixels.
        private const val BOARD_W = 64f
        private const val BOARD_H = 36f
        private val BLANK = TableClientState.Table(class_2338.field_10980)
        /** Stack offsets around a bet spot: the centre, four cardinals, then four diagonals. */
        private val STACK_SPOTS = arrayOf(
            doubleArrayOf(0.0, 0.0),      // centre, at the spot pivot
            doubleArrayOf(2.2, 0.0),
            doubleArrayOf(-2.2, 0.0),
            doubleArrayOf(0.0, 2.2),
            doubleArrayOf(0.0, -2.2),
            doubleArrayOf(1.6, 1.6),
            doubleArrayOf(-1.6, -1.6),
            doubleArrayOf(1.6, -1.6),
            doubleArrayOf(-1.6, 1.6),
        )
    }
}
