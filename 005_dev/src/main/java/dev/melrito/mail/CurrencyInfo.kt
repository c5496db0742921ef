package dev.melrito.mail

/** A currency of the server's economy: its id (namespace:path) and symbol. */
data class CurrencyInfo(val id: String = "", val symbol: String = "")
