package dev.elvirix.config

/** One image file in the server's config/elvirix/images folder, as the manifest lists it. */
data class ImageMeta(
    val hash: String = "",
    val name: String = "",
    val width: Int = 0,
    val height: Int = 0,
    val size: Long = 0,
    val animated: Boolean = false,
)
