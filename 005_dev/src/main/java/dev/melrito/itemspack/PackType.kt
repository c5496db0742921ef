package dev.melrito.itemspack

/** ประเภทของ pack */
enum class PackType { ITEMS, RANDOM, SHINY }
