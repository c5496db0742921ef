package dev.garbevan.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2338
import net.minecraft.class_638
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Plays a named Armourer's Workshop animation (e.g. "interact") on the gacha block. Armourer's
 * Workshop is not part of this build and the code names none of its API, so the request is only
 * logged.
 */
@Environment(EnvType.CLIENT)
object AwReward {
    private val log: Logger = LoggerFactory.getLogger("GarbeVan")

    fun playAnimation(world: class_638, pos: class_2338, name: String) {
        // Logs at info on every call, so each requested animation adds one line to the log.
        log.info("[GACHA] animation '{}' at {},{},{}: no Armourer's Workshop in this build", name, pos.method_10263(), pos.method_10264(), pos.method_10260())
    }
}
