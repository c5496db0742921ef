package dev.ixvonor.bbmodel

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * ตัวเล่นแอนิเมชันต่อ-เอนทิตี — ใส่ชื่อคลิปที่ "อยาก" เล่น แล้วมันจะ
 * ค้นหาคลิปชื่อนั้น (ตัวพิมพ์เล็ก) ในโมเดล; ไม่เจอ → กลับไปเล่น [idleName]
 *
 * ทำงาน **ฝั่ง client เท่านั้น** (นับเวลาเล่นจากนาฬิการะบบ)
 *
 * [chain]
 * "ต่อคลิป" — เมื่อคลิปใดจบลง ให้ไปเล่นคลิปถัดไป อ่าน
 * ค่าแบบ chain[จบ]=ถัดไป (เช่น chain["roar"]="sit" → roar จบ
 * ก็จะเริ่ม "sit"). ไม่มีใน chain → ไป [idleName].
 *
 * [stopAfter]
 * ชุดชื่อคลิปที่ **เล่นจบรอบเดียว** — พอ elapsed เกินความยาว
 * → resolve คืน null และ finished = true.
 */
@Environment(EnvType.CLIENT)
class BbAnimPlayer(
    private val idleName: String = "idle",
) {
    private var current: String = idleName
    /**
     * Times come from the wall clock, so playback keeps advancing regardless of game ticks or
     * pauses.
     */
    private var startedAt: Long = System.currentTimeMillis()

    /** กำลังเล่นคลิปไหน (ชื่อเดิมที่สั่งเข้ามา) */
    fun currentName(): String = current

    /** เลือกคลิป — เริ่มเล่นจากต้นคลิป */
    fun play(name: String) { current = name; startedAt = System.currentTimeMillis() }

    /** เล่นคลิป [name] โดยถือว่าเล่นไปแล้ว [elapsedSeconds] วินาที
     * (ค่าติดลบนับเป็น 0) */
    fun playFrom(name: String, elapsedSeconds: Float) {
        current = name
        // Back-dates the start; e.g. elapsedSeconds 1.5 gives startedAt = now - 1500 ms.
        startedAt = System.currentTimeMillis() -
            (elapsedSeconds.coerceAtLeast(0f) * 1000).toLong()
    }

    /** วินาทีที่เล่นของคลิปปัจจุบัน */
    fun elapsed(): Float = (System.currentTimeMillis() - startedAt) / 1000f

    /**
     * คืน (anim, t) ของคลิปปัจจุบันใน [model]; หรือ null ถ้าโมเดลนี้
     * ไม่มีคลิปที่ชื่อนี้ (แล้วสลับไป [idleName]) หรือคลิปใน [stopAfter]
     * เล่นจบแล้ว. คลิปที่จบจะต่อไปตาม [chain] หรือ [idleName].
     */
    fun resolve(model: BbAnimatedModel): Pair<BbAnimation, Float>? {
        val wantedElapsed = elapsed()
        val anims = model.animations
        // Lookup is by lowercase name while current keeps the caller's original casing.
        var anim = anims[current.lowercase()]
        if (anim == null) {
            // ไม่เจอคลิป → สลับไป idle (ถ้ายังไม่ใช่) แล้วคืน null
            // = ไม่เล่นคลิปรอบนี้
            if (current != idleName) play(idleName)
            return null
        }

        // คลิปใน stopAfter เล่นจบรอบเดียวแล้ว → ไม่เล่นต่อ
        if (current.lowercase() in stopAfter && anim.length > 0f &&
            wantedElapsed >= anim.length
        ) return null

        // A null time means the clip has ended; chain and fallback then pick the next clip.
        val t = anim.timeFor(wantedElapsed) ?: run {
            // คลิปนี้จบแล้ว → เดินต่อ chain (ไม่มี = ไป idle).
            val next = chain[current.lowercase()] ?: idleName
            // Recursion stops because play changes current, and a clip chained to itself falls
            // through to the idle switch or null.
            if (current != next) { play(next); return resolve(model) }
            // ถึงท้าย chain แล้ว → กลับ idle; เป็น idle อยู่แล้วก็คืน null
            if (current != idleName) { play(idleName); return resolve(model) }
            return null
        }
        return anim to t
    }

    /**
     * เล่นจบ **รอบเดียว** หรือยัง — ชื่อคลิปปัจจุบัน (ตัวพิมพ์เล็ก)
     * อยู่ใน [stopAfter] และ elapsed ≥ ความยาวคลิป (ความยาว > 0) = จบ.
     */
    fun finished(model: BbAnimatedModel): Boolean {
        val key = current.lowercase()
        if (key !in stopAfter) return false
        val anim = model.animations[key] ?: return false
        if (anim.length <= 0f) return false
        return elapsed() >= anim.length
    }

    /**
     * "ต่อคลิป" — คลิป → คลิปที่จะเล่นถัดไป เมื่อคลิปนั้นจบ
     * (key ตัวพิมพ์เล็ก). ไม่มี = กลับ [idleName].
     */
    var chain: Map<String, String> = emptyMap()

    /**
     * ชื่อคลิป (ตัวพิมพ์เล็ก) ที่เล่นรอบเดียวแล้วหยุด + คุม finished().
     */
    var stopAfter: Set<String> = emptySet()
}
