package dev.talrovo.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Скролл-бар. [top]/[bottom] — зона ползунка. [contentH] — полная высота содержимого;
 * [onScroll] получает новое значение прокрутки.
 */
@Environment(EnvType.CLIENT)
class InBar(
    val top: Int, val bottom: Int, val contentH: Int,
    val onScroll: (Int) -> Unit,
)
