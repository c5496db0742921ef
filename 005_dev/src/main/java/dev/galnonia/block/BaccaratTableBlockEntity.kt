package dev.galnonia.block

import net.minecraft.class_2338
import net.minecraft.class_2487
import net.minecraft.class_2586
import net.minecraft.class_2596
import net.minecraft.class_2602
import net.minecraft.class_2622
import net.minecraft.class_2680
import net.minecraft.class_7225

class BaccaratTableBlockEntity(pos: class_2338, state: class_2680) :
    class_2586(CasinoBlocks.TABLE_ENTITY, pos, state) {

    /** Serialized shoe state. */
    var shoe: ByteArray = ByteArray(0)

    /** Escrow state as JSON. Empty when there is none. */
    var escrowJson: String = ""

    /** Display label of the table; empty when unset. */
    var label: String = ""

    /** Which .bbmodel this table uses; it also drives the hitbox shape. */
    var modelName: String = DEFAULT_MODEL

    /** Render scale; reset to 1.0 when loaded outside (0, 64]. */
    var scale: Float = 1.0f

    /** Revision counter, bumped by [dirty] and included in the sync data. */
    var revision: Int = 0

    override fun method_11007(nbt: class_2487, registries: class_7225.class_7874) {
        super.method_11007(nbt, registries)
        // Empty shoe, escrow and label are left out. Loading turns a missing key back into an
        // empty value, so they round-trip.
        if (shoe.isNotEmpty()) nbt.method_10570("shoe", shoe)
        if (escrowJson.isNotEmpty()) nbt.method_10582("escrow", escrowJson)
        if (label.isNotEmpty()) nbt.method_10582("label", label)
        // Model, scale and revision are always written, even at their defaults.
        nbt.method_10582("model", modelName)
        nbt.method_10548("scale", scale)
        nbt.method_10569("rev", revision)
    }

    override fun method_11014(nbt: class_2487, registries: class_7225.class_7874) {
        super.method_11014(nbt, registries)
        shoe = if (nbt.method_10545("shoe")) nbt.method_10547("shoe") else ByteArray(0)
        escrowJson = if (nbt.method_10545("escrow")) nbt.method_10558("escrow") else ""
        label = if (nbt.method_10545("label")) nbt.method_10558("label") else ""
        modelName = if (nbt.method_10545("model")) nbt.method_10558("model") else DEFAULT_MODEL
        scale = if (nbt.method_10545("scale")) nbt.method_10583("scale") else 1.0f
        // For example, a stored 0.0 or 80.0 loads as 1.0.
        if (scale <= 0f || scale > 64f) scale = 1.0f
        revision = if (nbt.method_10545("rev")) nbt.method_10550("rev") else 0
    }

    /**
     * Only display fields and the revision are synced. Shoe and escrow never leave the server.
     */
    override fun method_16887(registries: class_7225.class_7874): class_2487 =
        class_2487().also {
            it.method_10582("model", modelName)
            it.method_10548("scale", scale)
            if (label.isNotEmpty()) it.method_10582("label", label)
            it.method_10569("rev", revision)
        }

    override fun method_38235(): class_2596<class_2602>? =
        class_2622.method_38585(this)

    /** Bump the revision, mark dirty and notify listeners so watching clients resync. */
    fun dirty() {
        // Past Int.MAX_VALUE the revision wraps to Int.MIN_VALUE.
        revision++
        method_5431()
        val w = field_11863
        // Clients only mark the entity dirty; only the server sends the block update.
        if (w != null && !w.field_9236) {
            w.method_8413(field_11867, method_11010(), method_11010(), 3)
        }
    }

    companion object {
        const val DEFAULT_MODEL = "bacarat.bbmodel"
    }
}
