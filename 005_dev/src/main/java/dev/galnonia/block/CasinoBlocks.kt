package dev.galnonia.block

import dev.galnonia.entity.CasinoSeatEntity
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup
import net.minecraft.class_1299
import net.minecraft.class_1311
import net.minecraft.class_1747
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2378
import net.minecraft.class_2561
import net.minecraft.class_2591
import net.minecraft.class_2960
import net.minecraft.class_3619
import net.minecraft.class_4970
import net.minecraft.class_7923

/** Central registry of casino blocks, block entities, items, the seat entity and the creative tab. */
object CasinoBlocks {

    /**
     * Volatile, so a second thread sees the flag and returns early; the check and the set are
     * still two steps, not one atomic step.
     */
    @Volatile
    private var registered = false

    private fun id(path: String) = class_2960.method_60655("galnonia", path)

    lateinit var TABLE: BaccaratTableBlock
        private set
    lateinit var TABLE_PART: BaccaratTablePartBlock
        private set
    lateinit var TABLE_ENTITY: class_2591<BaccaratTableBlockEntity>
        private set
    lateinit var TABLE_ITEM: class_1792
        private set
    lateinit var SEAT: class_1299<CasinoSeatEntity>
        private set

    /**
     * Whether the casino creative tab lists its entries. Defaults to "show"; it is read when the
     * tab's entries are built.
     */
    @JvmStatic
    @Volatile
    var creativeTabVisible: () -> Boolean = { true }

    fun register() {
        // Registering the same identifiers twice would fail, so repeat calls do nothing.
        if (registered) return
        registered = true

        // Shared by the anchor and its parts: non-opaque, never a conductor, suffocating,
        // view-blocking or spawnable, no loot, and immovable by pistons.
        val settings = class_4970.class_2251.method_9637()
            .method_9629(2.0f, 1200.0f)
            .method_22488()
            .method_26236 { _, _, _ -> false }
            .method_26245 { _, _, _ -> false }
            .method_26243 { _, _, _ -> false }
            .method_26235 { _, _, _, _ -> false }
            .method_45477()
            .method_50012(class_3619.field_15972)

        // The table and its parts share one settings object, so both keep the same hardness,
        // resistance and piston rule.
        TABLE = class_2378.method_10230(class_7923.field_41175, id("baccarat_table"), BaccaratTableBlock(settings))
        TABLE_PART = class_2378.method_10230(class_7923.field_41175, id("baccarat_table_part"), BaccaratTablePartBlock(settings))

        // The block entity type is bound only to the table anchor; parts carry no block entity.
        TABLE_ENTITY = class_2378.method_10230(
            class_7923.field_41181,
            id("baccarat_table"),
            class_2591.class_2592.method_20528(::BaccaratTableBlockEntity, TABLE).method_11034(null),
        )

        TABLE_ITEM = class_2378.method_10230(
            class_7923.field_41178,
            id("baccarat_table"),
            class_1747(TABLE, class_1792.class_1793()),
        )

        SEAT = class_2378.method_10230(
            class_7923.field_41177,
            id("seat"),
            class_1299.class_1300.method_5903(::CasinoSeatEntity, class_1311.field_17715)
                .method_17687(0.1f, 0.1f)
                .method_55689(0.0f)
                .method_5901()
                .method_5904()
                .method_27299(10)
                .method_5905("galnonia_seat"),
        )

        class_2378.method_10230(
            class_7923.field_44687,
            id("casino"),
            FabricItemGroup.builder()
                .method_47320 { class_1799(TABLE_ITEM) }
                .method_47321(class_2561.method_43470("Valnorix Casino"))
                .method_47317 { _, output ->
                    // Entries are listed only while the casino tab is visible.
                    if (creativeTabVisible()) output.method_45421(TABLE_ITEM)
                }
                .method_47324(),
        )
    }
}
