package dev.dralavex.network

import net.minecraft.class_2960

/**
 * Same cap as the payload codecs, which repeat the literal instead of using it.
 */
private const val MAX_STR = 1048576

/**
 * Tạo Identifier trong namespace của mod.
 */
internal fun id(path: String): class_2960 = class_2960.method_60655("dralavex", path)
