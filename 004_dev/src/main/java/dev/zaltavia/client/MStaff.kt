package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Staff commands: /fly and /v (vanish). */
@Environment(EnvType.CLIENT)
class MStaff {
    /**
     * Both are on by default. False turns the command off.
     */
    var fly = true
    var vanish = true
}
