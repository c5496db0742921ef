package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** อ้างอิง gacha (id + ชื่อ) */
@Environment(EnvType.CLIENT)
class MGachaRef {
    /**
     * Both default to empty strings until filled.
     */
    var id = ""
    var name = ""
}
