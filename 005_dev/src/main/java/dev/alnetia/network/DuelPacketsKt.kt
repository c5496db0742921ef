@file:JvmName("DuelPacketsKt")

package dev.alnetia.network

import net.minecraft.class_2960

/**
 * Shared helper so all duel payload ids share the alnetia namespace and differ only by
 * path.
 */
internal fun id(path: String): class_2960 = class_2960.method_60655("alnetia", path)
