package dev.elvirix.config

/**
 * An image (by file name in [image]) or a holo text ([text] not blank) placed in the world; its
 * centre is at x, y, z in [dimension]. [slideshow] holds image hashes in the order they were added.
 */
class ImagePlacement(
    val id: String = "",
    var text: String = "",
    val image: String = "",
    val dimension: String = "minecraft:overworld",
    var mode: String = "wall",
    var x: Double = 0.0,
    var y: Double = 0.0,
    var z: Double = 0.0,
    var scale: Float = 1f,
    var opacity: Float = 1f,
    var roll: Float = 0f,
    var yaw: Float = 0f,
    var pitch: Float = 0f,
    var slideSeconds: Float = 5f,
    var locked: Boolean = false,
    var fullbright: Boolean = false,
    var doubleSided: Boolean = false,
    var textBg: Boolean = false,
    val slideshow: MutableList<String> = mutableListOf(),
    var transition: String = "none",
)
