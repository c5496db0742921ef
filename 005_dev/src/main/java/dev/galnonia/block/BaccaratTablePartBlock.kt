package dev.galnonia.block

import com.mojang.serialization.MapCodec
import net.minecraft.class_1269
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_1922
import net.minecraft.class_1937
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2464
import net.minecraft.class_259
import net.minecraft.class_265
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2741
import net.minecraft.class_2758
import net.minecraft.class_3726
import net.minecraft.class_3965
import net.minecraft.class_4538
import net.minecraft.class_4970

/**
 * A non-anchor cell of the table footprint. It draws nothing itself; its collision and outline
 * shapes come from [TableShapes] for the anchor's model, and using or breaking it is routed to
 * the anchor [BaccaratTableBlock].
 */
class BaccaratTablePartBlock(settings: class_4970.class_2251) : class_2248(settings) {

    companion object {
        val CODEC: MapCodec<BaccaratTablePartBlock> = class_2248.method_54094(::BaccaratTablePartBlock)

        /** The part's offset from the anchor, packed by [TableFootprint]. */
        val OFFSET_CODE: class_2758 = class_2758.method_11867("offset", 0, 483)
    }

    init {
        // Every part starts at offset zero; the real offset is set when the footprint is placed,
        // so the anchor is found by subtracting it from the part's own position.
        method_9590(field_10647.method_11664().method_11657(OFFSET_CODE, TableFootprint.encode(0, 0, 0)))
    }

    override fun method_53969(): MapCodec<BaccaratTablePartBlock> = CODEC

    override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
        builder.method_11667(OFFSET_CODE)
    }

    // No model of its own: the part is invisible.
    override fun method_9604(state: class_2680): class_2464 = class_2464.field_11455

    // Collision and outline shapes both come from the anchor's model via TableShapes, read fresh
    // from the world. Without a table at the anchor the part is a full cube.
    private fun shape(state: class_2680, world: class_1922, pos: class_2338): class_265 {
        // The anchor is this position minus the decoded offset, the inverse of how parts are laid
        // out.
        val off = TableFootprint.decode(state.method_11654(OFFSET_CODE))
        val anchorPos = pos.method_10059(off)
        // A failing world read is treated like a missing anchor, so the part falls back to a full
        // cube instead of throwing while shapes are queried.
        val anchorState = try { world.method_8320(anchorPos) } catch (_: Throwable) { null }
        if (anchorState != null && anchorState.method_27852(CasinoBlocks.TABLE)) {
            val dir = anchorState.method_11654(class_2741.field_12481)
            return TableShapes.shapeFor(BaccaratTableBlock.modelAt(world, anchorPos), dir, off)
        }
        return class_259.method_1077()
    }

    override fun method_9530(state: class_2680, world: class_1922, pos: class_2338, ctx: class_3726): class_265 =
        shape(state, world, pos)

    override fun method_9549(state: class_2680, world: class_1922, pos: class_2338, ctx: class_3726): class_265 =
        shape(state, world, pos)

    /**
     * The empty shape is used only for this query; the collision and outline shapes still follow
     * the anchor's model.
     */
    override fun method_9571(state: class_2680, world: class_1922, pos: class_2338): class_265 =
        class_259.method_1073()

    // Full brightness and no light blocking, so adopting the model's shape doesn't produce a
    // dark/opaque frame around the table.
    override fun method_9575(state: class_2680, world: class_1922, pos: class_2338): Float = 1f

    override fun method_9505(state: class_2680, world: class_1922, pos: class_2338): Int = 0

    private fun anchor(state: class_2680, pos: class_2338): class_2338 =
        pos.method_10059(TableFootprint.decode(state.method_11654(OFFSET_CODE)))

    override fun method_55766(
        state: class_2680,
        world: class_1937,
        pos: class_2338,
        player: class_1657,
        hitResult: class_3965,
    ): class_1269 {
        // The client reports success without acting, and all table logic runs on the server.
        if (world.field_9236) return class_1269.field_5812
        // With no use hook installed the interaction passes, so other handlers may still act.
        val hook = BaccaratTableBlock.useHook ?: return class_1269.field_5811
        return hook(world, anchor(state, pos), player, hitResult)
    }

    /**
     * Only the anchor is removed here, and its own removal clears the other parts.
     */
    override fun method_9576(world: class_1937, pos: class_2338, state: class_2680, player: class_1657): class_2680 {
        if (!world.field_9236) {
            val anchor = anchor(state, pos)
            if (world.method_8320(anchor).method_27852(CasinoBlocks.TABLE)) {
                // Remove the anchor without drops; it takes the rest of the footprint with it.
                world.method_8650(anchor, false)
            }
        }
        return super.method_9576(world, pos, state, player)
    }

    override fun method_9536(
        state: class_2680,
        world: class_1937,
        pos: class_2338,
        newState: class_2680,
        moved: Boolean,
    ) {
        // When the part is replaced by anything other than another part, remove the anchor too.
        if (!world.field_9236 && !newState.method_27852(this)) {
            val anchor = anchor(state, pos)
            if (world.method_8320(anchor).method_27852(CasinoBlocks.TABLE)) {
                world.method_8650(anchor, false)
            }
        }
        // The super call runs after the anchor is removed, whichever branch was taken.
        super.method_9536(state, world, pos, newState, moved)
    }

    /**
     * Picking any part gives the table item, because the part has no item of its own.
     */
    override fun method_9574(world: class_4538, pos: class_2338, state: class_2680): class_1799 =
        class_1799(CasinoBlocks.TABLE_ITEM)
}
