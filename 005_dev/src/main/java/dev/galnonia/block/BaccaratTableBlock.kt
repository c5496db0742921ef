package dev.galnonia.block

import com.mojang.serialization.MapCodec

import net.minecraft.class_1269
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_1750
import net.minecraft.class_1799
import net.minecraft.class_1922
import net.minecraft.class_1937
import net.minecraft.class_2237
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2464
import net.minecraft.class_2586
import net.minecraft.class_259
import net.minecraft.class_265
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2741
import net.minecraft.class_3726
import net.minecraft.class_3965
import net.minecraft.class_4970

/**
 * The baccarat table is the **anchor** of a multiblock. It owns a
 * [BaccaratTableBlockEntity] (persistence + sync) and spawns / tears down its
 * real-shape hitbox parts as hidden [BaccaratTablePartBlock]s based on the
 * per-model shape table in [TableShapes].
 */
class BaccaratTableBlock(settings: class_4970.class_2251) : class_2237(settings) {

    companion object {
        val CODEC: MapCodec<BaccaratTableBlock> = method_54094 { BaccaratTableBlock(it) }

        /** Server-side handler for right-clicks on the table; PASS when unset. */
        @JvmStatic
        @Volatile
        var useHook: ((class_1937, class_2338, class_1657, class_3965) -> class_1269)? = null

        /** Server-side cleanup hook fired when a table's anchor is removed. */
        @JvmStatic
        @Volatile
        var removedHook: ((class_1937, class_2338) -> Unit)? = null

        // ── reusable helpers ───────

        /** Spawn the part blocks for a table whose matrix actually extends there. */
        @JvmStatic
        fun rebuildParts(world: class_1937, pos: class_2338, state: class_2680) {
            // Parts are placed only on the server; clients receive them as ordinary block updates.
            if (world.field_9236) return
            // Existing parts are removed first, so a change of model or facing leaves no stale
            // parts behind.
            clearParts(world, pos)
            val facing = state.method_11654(class_2741.field_12481)
            val model = modelAt(world, pos)
            val cells = TableShapes.cells(model, facing)
            // Index 0 is skipped because the anchor block already occupies offset (0,0,0).
            for (i in 1 until cells.size) { // index 0 is always the anchor
                val off = cells[i]
                // Offsets that OFFSET_CODE cannot encode get no part block.
                if (!TableFootprint.inRange(off)) continue
                val partPos = pos.method_10081(off)
                val existing = world.method_8320(partPos)
                // Only air or replaceable blocks are overwritten, so a cell blocked by another
                // block simply has no part.
                if (existing.method_26215() || existing.method_45474()) {
                    world.method_8652(
                        partPos,
                        CasinoBlocks.TABLE_PART.method_9564().method_11657(
                            BaccaratTablePartBlock.OFFSET_CODE,
                            TableFootprint.encode(off.method_10263(), off.method_10264(), off.method_10260()),
                        ),
                        3,
                    )
                }
            }
        }

        /** Remove any part blocks belonging to the table at [anchor]. */
        @JvmStatic
        fun clearParts(world: class_1937, anchor: class_2338) {
            // horizontal search radius around the anchor
            val r = 5
            val mutable = class_2338.class_2339()
            // Only parts within dy 0..3 and dx, dz -5..5 are found, so rebuildParts must never
            // place parts outside this box.
            for (dy in 0 until 4) {
                for (dx in -r..r) for (dz in -r..r) {
                    if (dx == 0 && dy == 0 && dz == 0) continue
                    mutable.method_10103(anchor.method_10263() + dx, anchor.method_10264() + dy, anchor.method_10260() + dz)
                    val st = world.method_8320(mutable)
                    if (!st.method_27852(CasinoBlocks.TABLE_PART)) continue
                    // A part belongs to this anchor only if its stored offset equals its position
                    // relative to the anchor. A nearby table's part decodes to a different offset
                    // and is kept.
                    val off = TableFootprint.decode(st.method_11654(BaccaratTablePartBlock.OFFSET_CODE))
                    // only tear down parts that actually belong to this anchor
                    if (off.method_10263() == dx && off.method_10264() == dy && off.method_10260() == dz) {
                        world.method_8650(mutable.method_10062(), false)
                    }
                }
            }
        }

        /** Read the model assigned to the table anchored at [anchor]. */
        @JvmStatic
        fun modelAt(world: class_1922, anchor: class_2338): String =
            try {
                (world.method_8321(anchor) as? BaccaratTableBlockEntity)?.modelName
                    ?: BaccaratTableBlockEntity.DEFAULT_MODEL
            } catch (e: Throwable) {
                // Any failure while reading the entity yields the default model, so shape queries
                // never throw.
                BaccaratTableBlockEntity.DEFAULT_MODEL
            }

        /**
         * Resolve the anchor position for any position belonging to a table
         * (the anchor itself, or one of its parts). null if it is not a table.
         */
        @JvmStatic
        fun anchorOf(world: class_1937, pos: class_2338): class_2338? {
            val st = world.method_8320(pos)
            return when {
                st.method_27852(CasinoBlocks.TABLE) -> pos
                st.method_27852(CasinoBlocks.TABLE_PART) -> {
                    // For example, a part at (10,64,5) storing offset (2,0,-1) resolves to the
                    // anchor at (8,64,6).
                    val off = TableFootprint.decode(st.method_11654(BaccaratTablePartBlock.OFFSET_CODE))
                    // part = anchor + offset  →  anchor = pos - offset
                    pos.method_10059(off)
                }
                else -> null
            }
        }

        /** The table block entity at [anchor], or null if there is none. */
        @JvmStatic
        fun entityAt(world: class_1937, anchor: class_2338): BaccaratTableBlockEntity? =
            world.method_8321(anchor) as? BaccaratTableBlockEntity
    }

    init {
        // A table with no placement context faces north.
        method_9590(field_10647.method_11664().method_11657(class_2741.field_12481, class_2350.field_11043))
    }

    override fun method_53969(): MapCodec<BaccaratTableBlock> = CODEC

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(class_2741.field_12481)
    }

    fun createBlockEntity(pos: class_2338, state: class_2680): BaccaratTableBlockEntity =
        BaccaratTableBlockEntity(pos, state)

    override fun method_10123(pos: class_2338, state: class_2680): class_2586 = createBlockEntity(pos, state)

    override fun method_9604(state: class_2680): class_2464 = class_2464.field_11455

    private fun shape(world: class_1922, pos: class_2338, state: class_2680): class_265 {
        val facing = state.method_11654(class_2741.field_12481)
        return TableShapes.shapeFor(modelAt(world, pos), facing, class_2338.field_10980)
    }

    override fun method_9530(state: class_2680, world: class_1922, pos: class_2338, ctx: class_3726): class_265 =
        shape(world, pos, state)

    override fun method_9549(state: class_2680, world: class_1922, pos: class_2338, ctx: class_3726): class_265 =
        shape(world, pos, state)

    override fun method_9571(state: class_2680, world: class_1922, pos: class_2338): class_265 =
        class_259.method_1073()

    override fun method_9575(state: class_2680, world: class_1922, pos: class_2338): Float = 1.0f

    override fun method_9505(state: class_2680, world: class_1922, pos: class_2338): Int = 0

    override fun method_9605(ctx: class_1750): class_2680 =
        method_9564().method_11657(class_2741.field_12481, ctx.method_8042().method_10153())

    override fun method_9567(world: class_1937, pos: class_2338, state: class_2680, placer: class_1309?, stack: class_1799) {
        super.method_9567(world, pos, state, placer, stack)
        if (world.field_9236) return
        rebuildParts(world, pos, state)
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun method_9536(state: class_2680, world: class_1937, pos: class_2338, newState: class_2680, moved: Boolean) {
        // This runs only when the anchor becomes a different block. Replacing it with another
        // state of this table, such as a new facing, keeps its parts and does not fire the hook.
        if (!world.field_9236 && !newState.method_27852(this)) {
            // anchor removed → drop all parts and notify
            clearParts(world, pos)
            // The hook runs after the parts are gone and before the base class handles the
            // replacement.
            removedHook?.invoke(world, pos)
        }
        super.method_9536(state, world, pos, newState, moved)
    }

    override fun method_55766(
        state: class_2680,
        world: class_1937,
        pos: class_2338,
        player: class_1657,
        hit: class_3965,
    ): class_1269 {
        // The client never calls useHook; the server's result is the one that counts.
        if (world.field_9236) return class_1269.field_5812
        // Returns PASS when no hook is set.
        return useHook?.invoke(world, pos, player, hit) ?: class_1269.field_5811
    }
}
