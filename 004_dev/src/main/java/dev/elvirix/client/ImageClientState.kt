package dev.elvirix.client

import dev.elvirix.config.ImageManifest
import dev.elvirix.config.ImageMeta
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** An image picked in the library, waiting to be put on the block the player right-clicks. */
@Environment(EnvType.CLIENT)
class PlacingState(val img: ImageMeta, val mode: String)

/** The server's manifest and the player's image modes. */
@Environment(EnvType.CLIENT)
object ImageClientState {
    var manifest = ImageManifest()
    var editMode = false
    var placing: PlacingState? = null

    fun clear() {
        // cancelAll also drops a picked image and puts a dragged one back.
        manifest = ImageManifest(); editMode = false
        ImageEditController.cancelAll()
        ImageDownloader.clear(); ImageTextureCache.clear()
    }
}
