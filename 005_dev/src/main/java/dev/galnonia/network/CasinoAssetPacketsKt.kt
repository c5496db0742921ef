/*
 * Builds identifiers in the galnonia namespace for the asset channels.
 */
@file:JvmName("CasinoAssetPacketsKt")

package dev.galnonia.network

import net.minecraft.class_2960

internal fun aid(path: String): class_2960 = class_2960.method_60655("galnonia", path)
