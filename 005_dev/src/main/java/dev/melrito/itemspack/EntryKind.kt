package dev.melrito.itemspack

/** ชนิดของ entry ใน pack */
enum class EntryKind { ITEM, POKEMON, CURRENCY }
