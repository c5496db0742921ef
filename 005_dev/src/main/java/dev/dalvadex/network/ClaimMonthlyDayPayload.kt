/*
 * Carries one calendar day number from client to server as an int. The codec neither checks nor
 * clamps it, so a day such as 0 or 40 arrives unchanged.
 */
package dev.dalvadex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S — claim a calendar day: today, or a missed day by back-fill. */
data class ClaimMonthlyDayPayload(val day: Int) : class_8710 {
    /**
     * Returns ID so this payload matches the codec registered in register().
     */
    override fun method_56479(): class_8710.class_9154<ClaimMonthlyDayPayload> = ID

    companion object {
        val ID: class_8710.class_9154<ClaimMonthlyDayPayload> = class_8710.class_9154(id("claim_monthly_day"))
        val CODEC: class_9139<class_2540, ClaimMonthlyDayPayload> = class_9139.method_56438(
            { v, b -> b.method_53002(v.day) },
            { b -> ClaimMonthlyDayPayload(b.readInt()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
