package dev.bridenex

/** Client-side toggles read by the mixin and BackpackScreen; written from server sync. */
object BackpackClientFlags {
    @Volatile @JvmStatic var hideStorageSlots = false
    @Volatile @JvmStatic var panelOpen = true
    @Volatile @JvmStatic var slots = 0
    @Volatile @JvmStatic var cap = BackpackApi.MAX_SLOTS
    @Volatile @JvmStatic var page = 0
    @Volatile @JvmStatic var used = 0
    @Volatile @JvmStatic var stuck = 0
    @Volatile @JvmStatic var autoStore = true
    @Volatile @JvmStatic var equipped = false
    @Volatile @JvmStatic var pageNames: Array<String> = Array(BackpackApi.MAX_PAGES) { "" }
    @Volatile @JvmStatic var premiumPage = false
    // Non-empty = the storage screen is browsing another player's bag;
    // "" = the normal personal view.
    @Volatile @JvmStatic var viewingOther = ""
    // Incoming view-open handshake state.
    @Volatile @JvmStatic var adminViewPending = false
    @Volatile @JvmStatic var adminViewSyncId = -1

    fun unlockedInPage(): Int {
        // A locked premium page shows 0 unlocked slots, while an open one shows all 54.
        if (page == BackpackApi.PREMIUM_PAGE) return if (premiumPage) 54 else 0
        val clamped = minOf(slots, cap)
        // For example, with slots=120 and page=2, 120-108 gives 12 unlocked slots.
        return (clamped - page * 54).coerceIn(0, 54)
    }

    fun unlockedPages(): Int =
        ((minOf(slots, cap) + 54 - 1) / 54).coerceIn(1, BackpackApi.UPGRADE_PAGES)
}
