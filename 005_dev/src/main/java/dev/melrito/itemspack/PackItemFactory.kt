/*
 * Builds the stack that stands for a pack: it starts from the pack's icon, stores pack_id and
 * pack_type in a compound under MOD_KEY inside the custom data, and sets a yellow name and lore
 * chosen by type. giveTo builds one sample and hands it out in chunks, and readPackId reads back
 * the pack_id that build wrote, so the key names in both must stay in step.
 */
package dev.melrito.itemspack

import dev.melrito.mail.ItemNbt
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2487
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_7225
import net.minecraft.class_9279
import net.minecraft.class_9290
import net.minecraft.class_9334

/**
 * สร้างไอเท็ม Pack จาก icon ของ pack + custom_name `§e<ชื่อ>` + lore ตามประเภท
 * + tag `CUSTOM_DATA.huataewmonitemspack` { pack_id, pack_type }
 */
object PackItemFactory {

    /**
     * Key of the nested compound in custom data; readPackId only recognises stacks carrying this
     * exact key, so renaming it stops older pack items from being read.
     */
    const val MOD_KEY = "huataewmonitemspack"

    /** ไอเท็ม pack (icon ว่าง → ใช้หีบแทน) */
    fun build(pack: Pack, count: Int, registries: class_7225.class_7874): class_1799 {
        val base = ItemNbt.deserialize(pack.iconSnbt, registries)
            .let { if (it.method_7960()) class_1799(class_1802.field_8106) else it }
        // Size is clamped to 1..64 whatever the item's own limit; for example, count 0 gives 1 and
        // count 100 gives 64.
        base.method_7939(count.coerceIn(1, 64))

        // custom data: คง key อื่นไว้ แล้วใส่ tag ของเรา
        val existing = base.method_57824(class_9334.field_49628)?.method_57461() ?: class_2487()
        val mine = class_2487().apply {
            method_10582("pack_id", pack.id)
            method_10582("pack_type", pack.type)
        }
        existing.method_10566(MOD_KEY, mine)
        base.method_57379(class_9334.field_49628, class_9279.method_57456(existing))

        base.method_57379(class_9334.field_49631, class_2561.method_43470("§e${pack.name}"))

        val lore = when (pack.typeEnum()) {
            PackType.SHINY -> listOf(
                class_2561.method_43470("§7คลิกขวาใส่โปเกม่อนในปาร์ตี้ที่ปล่อยออกมา"),
                class_2561.method_43470("§7= เปลี่ยนเป็น §eShiny §7ถาวร (ย้อนกลับไม่ได้)"),
            )
            PackType.RANDOM -> listOf(
                class_2561.method_43470("§7คลิกขวา = สุ่มเปิด"),
                class_2561.method_43470("§7คลิกซ้าย = ดูของข้างใน"),
            )
            PackType.ITEMS -> listOf(
                class_2561.method_43470("§7คลิกขวา = เปิดรับของ"),
                class_2561.method_43470("§7คลิกซ้าย = ดูของข้างใน"),
            )
        }
        base.method_57379(class_9334.field_49632, class_9290(lore))
        return base
    }

    /** ให้ N ชิ้น — แบ่ง stack ไม่ให้เกิน max stack ต่อชิ้น */
    fun giveTo(player: class_3222, pack: Pack, count: Int, registries: class_7225.class_7874) {
        val sample = build(pack, 1, registries)
        // The limit is floored at 1 so the loop always advances; for example, count 100 with a
        // limit of 64 gives one stack of 64 and one of 36.
        val maxPer = sample.method_7914().coerceAtLeast(1)
        var remaining = count.coerceAtLeast(1)
        while (remaining > 0) {
            val take = remaining.coerceAtMost(maxPer)
            player.method_31548().method_7398(sample.method_7972().also { it.method_7939(take) })   // overflow ตกพื้นถ้าของเต็ม
            remaining -= take
        }
    }

    /** อ่าน pack id จาก stack ที่เป็นไอเท็ม pack (ไม่ใช่ → null) */
    fun readPackId(stack: class_1799): String? {
        if (stack.method_7960()) return null
        val cd = stack.method_57824(class_9334.field_49628)?.method_57461() ?: return null
        if (!cd.method_10545(MOD_KEY)) return null
        // A blank pack_id also yields null, so an item tagged without an id is not treated as a
        // pack.
        return cd.method_10562(MOD_KEY).method_10558("pack_id").ifBlank { null }
    }
}
