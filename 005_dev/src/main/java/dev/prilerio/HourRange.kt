package dev.prilerio

data class HourRange(var start: Int, var end: Int) {
    /**
     * When start > end the range crosses midnight, e.g. 22..3 matches 23 and 2 but not 12.
     */
    fun matches(hour: Int): Boolean = if (start <= end) hour in start..end else hour >= start || hour <= end

    fun label(): String = "%02d:00 - %02d:00".format(start, end)

    companion object {
        private const val ALL = 0xFFFFFF

        // Bit h marks hour h; out-of-range bounds are clamped to 0..23, so the mask never exceeds
        // 24 bits.
        fun maskOf(ranges: List<HourRange>): Int {
            var m = 0
            for (r in ranges) {
                val s = r.start.coerceIn(0, 23)
                val e = r.end.coerceIn(0, 23)
                if (s <= e) for (h in s..e) m = m or (1 shl h)
                else {
                    for (h in s..23) m = m or (1 shl h)
                    for (h in 0..e) m = m or (1 shl h)
                }
            }
            return m
        }

        /** Decompose a bitmask into ranges. Each maximal run of selected hours is ONE range — including a
         *  run that crosses midnight (end wraps past 23). */
        fun fromMask(mask: Int): List<HourRange> {
            val m = mask and 0xFFFFFF
            if (m == 0) return mutableListOf()
            if (m == ALL) return mutableListOf(HourRange(0, 23))
            val out = mutableListOf<HourRange>()
            for (h in 0..23) {
                if ((m and (1 shl h)) == 0) continue
                // A set bit whose previous hour (wrapping 23 to 0) is also set sits inside a run,
                // so only run starts emit a range.
                if ((m and (1 shl ((h + 23) % 24))) != 0) continue // not a run start
                var e = h
                // Walks forward with wraparound; the full mask returned earlier, so this loop
                // always finds a clear bit and stops.
                while ((m and (1 shl ((e + 1) % 24))) != 0) e = (e + 1) % 24
                out.add(HourRange(h, e))
            }
            return out
        }

        /** Canonicalize a range list to the mask-derived form, sorted by start hour. */
        fun normalize(ranges: List<HourRange>): MutableList<HourRange> =
            if (ranges.isEmpty()) mutableListOf()
            else fromMask(maskOf(ranges)).sortedBy { it.start }.toMutableList()
    }
}
