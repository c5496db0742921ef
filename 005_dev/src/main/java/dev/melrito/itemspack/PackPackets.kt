/*
 * Registers the seven ItemsPack payloads in a fixed order, setting the flag first so any later
 * call returns before touching them.
 */
package dev.melrito.itemspack

/** ลงทะเบียน Common payload ของ ItemsPack (มี guard กันซ้ำ) */
object PackPackets {
    @Volatile private var done = false
    fun registerCommon() {
        if (done) return; done = true
        OpenManagerPayload.register()
        PackListPayload.register()
        PackViewPayload.register()
        RequestManagerPayload.register()
        PackEditPayload.register()
        RequestViewPayload.register()
        PackUsePayload.register()
    }
}
