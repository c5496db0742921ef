package dev.elvirix.config

/**
 * What the server holds: its images and every placement. Image bytes are fetched over HTTP from
 * [imageBaseUrl] followed by the image's hash.
 */
class ImageManifest(
    val images: List<ImageMeta> = emptyList(),
    val placements: MutableList<ImagePlacement> = mutableListOf(),
    val imageBaseUrl: String = "",
)
