package dev.ixnedor

import dev.ixnedor.network.WqActionPayload
import dev.ixnedor.network.WqStatePayload
import host.Host
import host.Wire
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import org.junit.jupiter.api.BeforeEach

/** The host booted once a test class (as the game starts once); each test starts with no screen and nothing sent. */
abstract class WqHost {
    @BeforeEach
    fun fresh() {
        // The host is shared between tests, so any screen a previous test left open is closed.
        class_310.method_1551().method_1507(null)
        Wire.SENT_PAYLOADS.clear()
        run("sent")
    }

    fun run(vararg commands: String): String {
        out.reset()
        // All the commands' output is returned together.
        commands.forEach { host.command(it) }
        return out.toString(Charsets.UTF_8)
    }

    /** The server sends the view [json]. */
    fun state(json: String, openUi: Boolean = false) = ClientPlayNetworking.deliver(WqStatePayload(json, openUi))

    fun screen() = run("screen")

    /** Clicks inside the [nth] text drawn that reads [label] (buttons draw it upper-cased). */
    fun click(label: String, nth: Int = 0, extra: String = ""): String {
        val drawn = screen()
        val m = Regex("text \"" + Regex.escape(label) + "\" at (-?\\d+),(-?\\d+)").findAll(drawn).toList().getOrNull(nth)
            ?: error("\"$label\" not drawn:\n$drawn")
        // extra is appended as given, so it must start with a space.
        return run("click ${m.groupValues[1].toInt() + 1} ${m.groupValues[2].toInt() + 1}$extra")
    }

    /** The world-quest actions sent, as "action arg". */
    fun actions() = Wire.SENT_PAYLOADS.filterIsInstance<WqActionPayload>().map { "${it.action} ${it.arg}".trim() }

    companion object {
        /**
         * The companion is shared by every subclass, so one buffer and one boot serve them all.
         */
        private val out = ByteArrayOutputStream()
        val host: Host by lazy {
            Host.out = PrintStream(out, true, Charsets.UTF_8)
            Host.start(Files.createTempDirectory("wq"), false)
        }

        /**
         * Bob's entry uses "not-a-uuid", which does not parse, so he never gets a head.
         */
        const val ALICE = "10920508-d5d8-3eed-93d2-92f193afe7d7"
        const val ME = "a01e3843-e521-3998-958a-f459800e4d11"

        /** A running CATCH quest at 60/120: Alice 40, Bob 30, the player third with 20. */
        fun active(extra: String = "", quest: String = """{"type":"CATCH","speciesFilter":["cobblemon:pikachu"],"pctA":25}""") =
            """{"phase":"ACTIVE","questName":"Catch day","questDesc":"Every Pikachu counts","questType":"CATCH",
            "activeQuestJson":${com.google.gson.JsonPrimitive(quest)},"target":120,"progress":60,"myRank":3,"myName":"Player",
            "myUuid":"$ME","myAmount":20,"leaderboard":[{"uuid":"$ALICE","name":"Alice","amount":40},
            {"uuid":"not-a-uuid","name":"Bob","amount":30},{"uuid":"$ME","name":"Player","amount":20}]$extra}"""
    }
}
