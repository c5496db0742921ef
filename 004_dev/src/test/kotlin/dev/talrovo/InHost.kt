package dev.talrovo

import dev.talrovo.network.InActionPayload
import dev.talrovo.network.InDataPayload
import host.Host
import host.Wire
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import org.junit.jupiter.api.BeforeEach

/** The host booted once a test class (as the game starts once); each test starts with no screen and nothing sent. */
abstract class InHost {
    /**
     * Touching host boots it on first use; only the screen and the sent list are reset for each
     * test.
     */
    @BeforeEach
    fun fresh() {
        host
        class_310.method_1551().method_1507(null)
        Wire.SENT_PAYLOADS.clear()
    }

    fun run(vararg commands: String): String {
        // Cleared first, so the text returned holds only the output of these commands.
        out.reset()
        commands.forEach { host.command(it) }
        return out.toString(Charsets.UTF_8)
    }

    /** The server sends [kind] with the body [json]. */
    fun data(kind: String, json: String) = ClientPlayNetworking.deliver(InDataPayload.of(kind, json))

    fun screen() = run("screen")

    /** Clicks inside the [nth] text drawn that reads [label]. */
    fun click(label: String, nth: Int = 0): String {
        val drawn = screen()
        // The label must match the drawn text exactly; nth picks among repeats in drawing order.
        val m = Regex("text \"" + Regex.escape(label) + "\" at (-?\\d+),(-?\\d+)").findAll(drawn).toList().getOrNull(nth)
            ?: error("\"$label\" not drawn:\n$drawn")
        // Adding 1 to each coordinate lands inside the text rather than on its top-left corner.
        return run("click ${m.groupValues[1].toInt() + 1} ${m.groupValues[2].toInt() + 1}")
    }

    /** The invite actions sent, as "action json". */
    fun actions() = Wire.SENT_PAYLOADS.filterIsInstance<InActionPayload>().map { "${it.action} ${it.json}" }

    companion object {
        private val out = ByteArrayOutputStream()
        /**
         * Lazy, so the host boots once per class, on the first test to touch it, in a fresh temp
         * directory.
         */
        val host: Host by lazy {
            Host.out = PrintStream(out, true, Charsets.UTF_8)
            Host.start(Files.createTempDirectory("in"), false)
        }

        /**
         * quotaLeft 1, and m1 reached but not claimed, let REDEEM and CLAIM act.
         */
        const val OPEN = """{"code":"ABC123","used":2,"cap":5,"quotaLeft":1,"admin":true,"milestones":[
            {"id":"m1","count":1,"reached":true,"claimed":false,"rewards":[{"type":"MONEY","amount":100}]},{"id":"m2","count":5,"rewards":[]}]}"""
        const val ADMIN = """{"milestones":[{"id":"m1","count":3,"rewards":[]}],"redeemRewards":[{"type":"MONEY","amount":50}],
            "premiumInstalled":true,"premiumMaxDays":30,"settings":{"maxUsesPerCode":10,"codeLength":6,"codePrefix":"SV"},"messages":{"redeemed":"hi {owner}"}}"""
    }
}
