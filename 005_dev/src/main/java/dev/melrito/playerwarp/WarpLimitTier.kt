package dev.melrito.playerwarp

/** A LuckPerms permission node and the warp limit it grants. */
data class WarpLimitTier(val permission: String = "", val limit: Int = 0)
