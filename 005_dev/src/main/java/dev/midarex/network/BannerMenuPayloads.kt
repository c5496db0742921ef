package dev.midarex.network

// 菜单数据包中单个 JSON 字符串的最大长度（1MB）。
const val MAX_STR = 1048576
