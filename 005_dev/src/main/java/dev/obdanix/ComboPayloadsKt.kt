@file:JvmName("ComboPayloadsKt")

package dev.obdanix

/** Namespace for this mod's custom-payload identifiers. */
private const val NS = "obdanix"
