/*
 * Drives the check-in screen with a JSON state built by state(), sending it through "recv
 * CheckinStatePayload @file open" and pressing buttons by their text. Each test checks the typed
 * claim, close or admin payloads that go out. The remaining tests load, update and break the
 * config file and parse a broken state. gameDir, run, clickText and sent come from HostTest.
 */
package dev.dalvadex

import dev.dalvadex.client.ClientCheckinStateHolder
import dev.dalvadex.config.CheckinConfig
import dev.dalvadex.config.CheckinConfigManager
import dev.dalvadex.network.AdminActionPayload
import dev.dalvadex.network.ClaimDailyPayload
import dev.dalvadex.network.ClaimHourlyPayload
import dev.dalvadex.network.ClaimMilestonePayload
import dev.dalvadex.network.ClaimMonthlyDayPayload
import dev.dalvadex.network.ClosePayload
import dev.melrito.HostTest
import java.nio.file.Files
import net.fabricmc.loader.api.FabricLoader
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CheckinTest : HostTest() {
    /**
     * Builds one reward object carrying hasReward, the type and the extra fields given.
     */
    private fun reward(type: String, extra: String) = """{"hasReward":true,"type":"$type",$extra}"""
    /**
     * Only the gate and the hourly countdown vary. The gate asks for 60 minutes and has 20, so 40
     * remain. Monthly day 5 is today's claim, day 2 can be back-filled, and the 3-day milestone is
     * reached.
     */
    private fun state(gatePassed: Boolean, hourlyIn: Long = 0) = """{"isOp":true,
        "hourly":{"enabled":true,"intervalHours":2,"rewards":[${reward("MONEY", "\"moneyAmount\":500")}],"readyInSeconds":$hourlyIn},
        "daily":{"enabled":true,"tiers":[{"name":"Member","unlocked":true,"isActive":true,"rewards":[${reward("MONEY", "\"moneyAmount\":100")}]},
            {"name":"VIP"}],"canClaim":true},
        "monthly":{"enabled":true,"daysInMonth":31,"todayDay":5,"firstWeekday":3,"days":[{"day":1,"checked":true},
            {"day":2,"backfillable":true,"reward":${reward("MONEY", "\"moneyAmount\":50")}},{"day":3,"checked":true},{"day":4,"checked":true},
            {"day":5,"claimableToday":true,"reward":${reward("COMMAND", "\"display\":\"Crate key\"")}}],
            "checkedCount":3,"backfillMax":2,"backfillPrice":1500,"currencySymbol":"PD",
            "milestones":[{"daysRequired":3,"reached":true,"reward":${reward("COMMAND", "\"display\":\"Box\"")}},{"daysRequired":7}]},
        "gate":{"enabled":true,"available":true,"requiredMinutes":60,"playedMinutes":20,"passed":$gatePassed},
        "adminConfigJson":"{\"hourly\":{\"enabled\":true,\"intervalHours\":2},\"daily\":{\"tiers\":[{\"id\":\"t1\",\"name\":\"Member\",\"permission\":\"rank.member\"}]}}"}"""
            .replace(Regex("\\s*\\n\\s*"), "")

    private fun send(json: String, open: Boolean) {
        // The state goes through a file in gameDir, passed with an @ prefix, along with the open
        // flag.
        val file = Files.createTempFile(gameDir, "state", ".json")
        Files.writeString(file, json)
        run("recv CheckinStatePayload @$file $open")
    }

    @Test
    fun checkinClaimsEachTabAndTheGateHoldsTodaysDayBack() {
        // With open = false the state is stored but no screen appears.
        send(state(false, hourlyIn = 90), open = false)
        assertEquals("screen: none", run("screen").trim())
        send(state(false, hourlyIn = 90), open = true)
        // readyInSeconds = 90 is shown as 00:01:30.
        assertTrue(run("screen").contains("text \"พร้อมใน 00:01:30\""))
        // hourlyIn 0 makes the hourly claim ready. open = false still updates the screen already
        // open.
        send(state(false), open = false)
        clickText("CLAIM")
        assertEquals(1, sent<ClaimHourlyPayload>().size)
        clickText("MONTHLY")
        // The gate button shows the 40 minutes left, and while the gate is unpassed, pressing it
        // claims nothing.
        clickText("เล่นอีก 40 นาที")
        assertEquals(0, sent<ClaimMonthlyDayPayload>().size)
        send(state(true), open = false)
        // With the gate passed, CLAIM on the monthly tab claims today's day 5, ahead of the
        // back-fill for day 2.
        clickText("CLAIM")
        clickText("DAILY")
        clickText("CLAIM · MEMBER")
        assertEquals(1, sent<ClaimDailyPayload>().size)
        clickText("MONTHLY")
        clickText("2")
        // backfillPrice 1500 is shown with a thousands separator and the PD symbol, and a confirm
        // step names day 2.
        clickText("BACK-FILL 1,500 PD")
        assertTrue(run("screen").contains("text \"BACK-FILL DAY 2\""))
        clickText("CONFIRM")
        assertEquals(listOf(ClaimMonthlyDayPayload(5), ClaimMonthlyDayPayload(2)), sent<ClaimMonthlyDayPayload>())
        // Takes the last "3" drawn on the screen and clicks 4 px inside it, which claims the 3-day
        // milestone.
        val three = Regex("text \"3\" at (\\d+),(\\d+)").findAll(run("screen")).last().groupValues
        run("click ${three[1].toInt() + 4} ${three[2].toInt() + 4}")
        assertEquals(listOf(ClaimMilestonePayload(3)), sent<ClaimMilestonePayload>())
        run("close")
        assertEquals(1, sent<ClosePayload>().size)
    }

    @Test
    fun adminEditorSendsActionsAndNeedsAHeldItem() {
        send(state(true), open = true)
        clickText("ADMIN")
        // Turning hourly off sends set_hourly with enabled false and the interval of 2 from
        // adminConfigJson.
        clickText("ENABLED")
        clickText("+ ADD REWARD TO HOURLY")
        // Without a held item the add only shows a warning. Just one hourly_add reaches the action
        // list.
        assertTrue(run("screen").contains("ต้องถือไอเทมไว้ในมือก่อน"))
        clickText("HELD ITEM")
        clickText("+ ADD REWARD TO HOURLY")
        clickText("DAILY")
        // ✖ on the daily tab removes tier t1, the id from adminConfigJson.
        clickText("✖")
        val actions = sent<AdminActionPayload>().map { it.action + " " + it.json }
        assertEquals(listOf("set_hourly {\"enabled\":false,\"intervalHours\":2}",
            "hourly_add {\"kind\":\"money\",\"amount\":1000}", "daily_remove_tier {\"id\":\"t1\"}"), actions)
    }

    @Test
    fun configFileIsCreatedReadAndKeptWhenBroken() {
        val file = FabricLoader.getInstance().gameDir.resolve("config/dalvadex/config.json")
        CheckinConfigManager.load()
        // The first load creates the file with a playtimeGate section.
        assertTrue(Files.readString(file).contains("\"playtimeGate\""))
        CheckinConfigManager.update(CheckinConfig().apply { hourly.enabled = true; hourly.intervalHours = 3 })
        CheckinConfigManager.load()
        assertEquals(3, CheckinConfigManager.config.hourly.intervalHours)
        Files.writeString(file, "{broken")
        CheckinConfigManager.load()
        // An unreadable file falls back to the default config in memory, and the file keeps its
        // broken text.
        assertEquals(CheckinConfig(), CheckinConfigManager.config)
        assertEquals("{broken", Files.readString(file))
    }

    @Test
    fun aBrokenStateReadsAsEmpty() {
        ClientCheckinStateHolder.parse("{not json")
        // Unparsable state text leaves isOp false.
        assertEquals(false, ClientCheckinStateHolder.state.isOp)
    }
}
