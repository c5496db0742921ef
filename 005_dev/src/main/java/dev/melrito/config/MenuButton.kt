package dev.melrito.config

/** A button inside a GROUP folder; clicking it sends its [id] to the server. */
data class MenuButton(
    val id: String = "",
    val label: String = "",
    val tooltip: String = "",
    val icon: String = "",
    val iconCustomModelData: Int = 0,
    val image: String = "",
    val imageUrl: String = "",
    val sortOrder: Int = 0,
)
