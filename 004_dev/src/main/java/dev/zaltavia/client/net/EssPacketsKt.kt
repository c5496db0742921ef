/*
 * Holds MAX_CFG_CHARS, the string cap that payload codecs use for JSON fields.
 */
@file:JvmName("EssPacketsKt")

package dev.zaltavia.client.net

internal const val MAX_CFG_CHARS = 1_048_576
