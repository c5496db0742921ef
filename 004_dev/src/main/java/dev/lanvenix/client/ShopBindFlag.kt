package dev.lanvenix.client

import dev.lanvenix.network.ShopItemPacket
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Bind-on-buy item flag (per shop item). Encoded as the literal token `@bind`
 * in the item's `permissions` list; items without the token are not bound.
 */
@Environment(EnvType.CLIENT)
object ShopBindFlag {
    const val TOKEN = "@bind"

    fun isToken(p: String): Boolean = p.trim().equals(TOKEN, ignoreCase = true)

    /** True when the item carries the bind-on-buy token. */
    fun isBound(item: ShopItemPacket): Boolean = item.permissions.any { isToken(it) }

    /** The item's permissions without blank entries and the bind token. */
    fun realPermissions(item: ShopItemPacket): List<String> =
        item.permissions.filter { it.isNotBlank() && !isToken(it) }
}
