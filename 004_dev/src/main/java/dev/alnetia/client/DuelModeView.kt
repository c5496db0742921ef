package dev.alnetia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** ข้อมูลแต่ละโหมดสำหรับ panel */
@Environment(EnvType.CLIENT)
data class DuelModeView(
    val id: String,
    val name: String,
    val ready: Boolean,
    val free: Int = 0,
    val arenas: Int = 0,
    val queue: Int = 0,
)
