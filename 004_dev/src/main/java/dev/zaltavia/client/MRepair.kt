/*
 * Holds mutable repair settings with their defaults: a base price, per-permission tiers, bounds
 * and a discount for repairing several items at once, NPC range, blocked items, sound, and a Force
 * repair with its own cooldown, plus chat message templates; the class itself reads or applies
 * none of these values.
 */
package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Repair settings and messages. */
@Environment(EnvType.CLIENT)
class MRepair {
    var enabled = true
    var price = 5000.0
    var tiers: MutableList<MRepairTier> = mutableListOf()
    var allDiscountPercent = 15.0
    var allMinItems = 3
    var allMaxItems = 41
    var clearRepairCost = true
    var npcRange = 16.0
    var blockedItems: MutableList<String> = mutableListOf()
    var sound = "minecraft:block.anvil.use"
    var soundVolume = 0.7f
    var soundPitch = 1.2f
    var forceEnabled = true
    /**
     * Measured in seconds, so the default 86400 is one day; MRepairTier carries its own value,
     * 21600 by default.
     */
    var forceCooldownSeconds = 86400

    /**
     * Templates use § formatting codes and brace placeholders such as {item}, {price} and {count},
     * left for callers to fill in.
     */
    var msgRepaired = "§6[Repair] §aซ่อม §f{item} §aเรียบร้อย §7(−{price})"
    var msgRepairedAll = "§6[Repair] §aซ่อมให้แล้ว §f{count} §aชิ้น §7(−{price})"
    var msgNoMoney = "§6[Repair] §cเงินไม่พอ §7— ต้องใช้ §f{price}"
    var msgNothing = "§6[Repair] §7ไม่มีของที่ซ่อมได้ในกระเป๋า"
    var msgNotRepairable = "§6[Repair] §cของชิ้นนี้ซ่อมไม่ได้"
    var msgNotDamaged = "§6[Repair] §7ของชิ้นนี้ยังไม่สึกหรอ"
    var msgTooFar = "§6[Repair] §cหน้าต่างซ่อมใช้ไม่ได้แล้ว §7— คุยกับ NPC ที่จุดซ่อมอีกครั้ง"
    var msgDisabled = "§6[Repair] §cตอนนี้ปิดระบบซ่อมอยู่"
    var forceMsgDone = "§6[Repair] §aซ่อม §f{item} §aแล้ว §7— ใช้ได้อีกครั้งใน §f{cooldown}"
    var forceMsgWait = "§6[Repair] §cยังใช้ไม่ได้ §7เหลืออีก §f{time}"
    var forceMsgEmpty = "§6[Repair] §7ต้องถือของที่จะซ่อมไว้ในมือก่อน"
}
