package dev.dalvadex.network

import net.minecraft.class_2960

private const val MAX_STR = 1 shl 20

/**
 * Payload ids share the dalvadex namespace, e.g. id("admin_action").
 */
fun id(path: String): class_2960 = class_2960.method_60655("dalvadex", path)
