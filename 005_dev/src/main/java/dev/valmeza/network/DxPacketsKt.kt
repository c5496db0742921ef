/*
 * Turns a path plus "valmeza" into the class_2960 that payload IDs use.
 */
@file:JvmName("DxPacketsKt")

package dev.valmeza.network

import net.minecraft.class_2960

internal fun id(path: String): class_2960 = class_2960.method_60655("valmeza", path)
