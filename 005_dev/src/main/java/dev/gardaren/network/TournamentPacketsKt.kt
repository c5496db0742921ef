/*
 * jsonData length limit shared by the three gardaren payload codecs (1024 * 1024).
 */
@file:JvmName("TournamentPacketsKt")

package dev.gardaren.network

internal const val MAX_STR = 1048576
