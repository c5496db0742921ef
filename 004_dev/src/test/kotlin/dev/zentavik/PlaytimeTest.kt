/*
 * Drives the playtime player and admin screens through a scripted client session, feeding server
 * data payloads and reading back the drawn text and the payloads sent. click() finds a label in
 * the screen dump and clicks just inside it, and saved() decodes the last admin save payload into
 * PlaytimeConfig, so admin tests end by pressing SAVE and asserting on the decoded config.
 * Session.reset() before each test clears the screen and the list of sent payloads.
 */
package dev.zentavik

import com.google.gson.Gson
import dev.melrito.Session
import dev.melrito.Session.at
import dev.melrito.Session.run
import dev.melrito.Session.screen
import dev.melrito.Session.sent
import dev.zentavik.config.PlaytimeConfig
import dev.zentavik.network.PlaytimeAdminSavePayload
import dev.zentavik.network.PlaytimeClaimPayload
import dev.zentavik.network.PlaytimeClaimPrizePayload
import dev.zentavik.network.ReqPlaytimeAdminPayload
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class PlaytimeTest {
    /**
     * Item SNBT put into the reward JSON, with its quotes escaped for that JSON.
     */
    private val gold = """{id:\"minecraft:gold_ingot\",count:1}"""
    /**
     * 4,200,000 ms of daily play is 70 minutes, so d30 and d60 are due while d120 is not.
     */
    private val player = """{"daily":[{"id":"d30","minutes":30,"completed":true,"rewards":[{"type":"ITEM","itemSnbt":"$gold","itemCount":3},{"type":"MONEY","moneyAmount":500}]},""" +
        """{"id":"d60","minutes":60,"completed":true,"rewards":[]},{"id":"d120","minutes":120,"rewards":[]}],""" +
        """"lifetime":[{"id":"l600","minutes":600,"completed":true,"claimed":true,"rewards":[]}],"dailyMs":4200000,"weeklyMs":7200000,""" +
        """"currencySymbol":"$","isAdmin":true,"topNames":["Alice","Player"],"topMinutes":[300,120],"myRank":2,""" +
        """"prizes":[{"rank":1,"rewards":[{"type":"MONEY","moneyAmount":10000}]}],"pendingPrizeRank":1,"pendingPrizeSecondsLeft":90000}"""
    /**
     * The prize list already holds rank 0, which the consolation test relies on.
     */
    private val admin = """{"config":{"dailyMilestones":[{"minutes":30,"rewards":[]},{"minutes":90,"rewards":[]}],"lifetimeMilestones":[],""" +
        """"leaderboardPrizes":[{"rank":1,"rewards":[]},{"rank":0,"rewards":[]}],"afkEnabled":true,"afkThresholdMinutes":5,"reminderMinutes":30,"afkStrictMinutes":15},""" +
        """"topNames":["Alice"],"topMinutes":[135]}"""

    @BeforeEach
    fun reset() = Session.reset()

    private fun click(label: String): String {
        // Fails with the whole screen dump when the label is missing, so a broken layout shows
        // what was drawn instead.
        val m = Regex("text \"" + Regex.escape(label) + "\" at (-?\\d+),(-?\\d+)").find(screen()) ?: error("$label not drawn:\n${screen()}")
        // The +1 on both axes moves the click inside the text's box instead of onto its top-left
        // corner.
        return run("click ${m.groupValues[1].toInt() + 1} ${m.groupValues[2].toInt() + 1}")
    }

    /**
     * Only the newest save counts, since a test may press SAVE after several edits.
     */
    private fun saved() = Gson().fromJson(sent<PlaytimeAdminSavePayload>().last().json, PlaytimeConfig::class.java)

    private fun openAdmin() = run("recv PlaytimeDataPayload admin ${at(admin)}")

    @Test
    fun playerScreenClaimsDueRewardsThePrizeAndAsksForAdmin() {
        assertTrue(run("recv PlaytimeDataPayload player ${at(player)}").contains("screen opened: PlaytimePlayerScreen"))
        val daily = screen()
        // d120 needs 120 minutes against 70 played, so its remaining label reads 50.
        assertTrue(daily.contains("item 3 minecraft:gold_ingot") && daily.contains("text \"500$\"") && daily.contains("§7อีก 50 นาที"), daily)
        // CLAIM ALL sends an empty id, while selecting the 60-minute tile and pressing CLAIM sends
        // "d60".
        click("✔ CLAIM ALL"); click("§f1 ชม."); click("CLAIM")
        click("LIFETIME")
        assertTrue(screen().contains("text \"CLAIMED\""))
        // Clicking an already claimed milestone must send nothing, which the two-claim list below
        // checks.
        click("CLAIMED")
        click("LEADERBOARD")
        // 90,000 seconds left is 25 hours, shown as 1 in whole days.
        assertTrue(screen().contains("§aรางวัลอันดับ 1 §7· เหลือเวลารับ 1 วัน"))
        click("✔ CLAIM PRIZE"); click("ADMIN")
        assertEquals(listOf(PlaytimeClaimPayload("", true), PlaytimeClaimPayload("d60", true)), sent<PlaytimeClaimPayload>())
        assertEquals(1, sent<PlaytimeClaimPrizePayload>().size)
        assertEquals(1, sent<ReqPlaytimeAdminPayload>().size)
        // new data refreshes the open screen
        assertTrue(!run("recv PlaytimeDataPayload player ${at(player)}").contains("screen opened"))
    }

    @Test
    fun adminEditsListsPrizesAndSettingsAndSaves() {
        openAdmin()
        // Removes the 30-minute milestone, leaving only 90 in the saved list.
        run("click 505 120")  // ✖ on the first daily milestone
        click("PRIZES"); click("+ ADD")
        // The new prize takes rank 2, one past the highest rank 1; rank 0 is not counted.
        assertTrue(screen().startsWith("PtRewardEditScreen") && screen().contains("text \"2\""))
        // Leaving the reward editor keeps the added prize, as the saved ranks [1, 0, 2] show.
        run("key 256")
        click("SETTINGS"); run("click 130 115")
        // The typed values are edited down to 0 and up to 500, yet the assertion expects 1 and
        // 240, so the saved settings stay inside those bounds.
        run("click 340 146", "key 259", "type 0", "click 340 236", "key 259", "key 259", "type 500")
        click("✔ SAVE")
        val c = saved()
        assertEquals(listOf(90), c.dailyMilestones.map { it.minutes })
        assertEquals(listOf(1, 0, 2), c.leaderboardPrizes.map { it.rank })
        // afkEnabled flips from true to false through the settings toggle, and reminderMinutes
        // stays at 30 because it is never edited.
        assertEquals(listOf(false, 1, 30, 240), listOf(c.afkEnabled, c.afkThresholdMinutes, c.reminderMinutes, c.afkStrictMinutes))
    }

    @Test
    fun aSecondConsolationPrizeIsRefused() {
        openAdmin()
        click("PRIZES"); click("+ CONSOLATION")
        // A second rank-0 prize is refused on the admin screen itself, without opening the reward
        // editor.
        assertTrue(screen().contains("§cมีรางวัลปลอบใจอยู่แล้ว") && screen().startsWith("PlaytimeAdminScreen"))
    }

    @Test
    fun rewardEditorAddsMoneyAndCommandAndSavesThroughTheAdmin() {
        openAdmin()
        click("§e30 นาที")
        click("+ MONEY")
        assertTrue(screen().contains("§cใส่จำนวนเงินก่อน"))
        // "Infinity" parses as a number but is still refused like an empty amount.
        run("click 250 221", "type Infinity", "click 130 224")
        assertTrue(screen().contains("§cใส่จำนวนเงินก่อน"))
        run("click 250 221", "key 269", *Array(8) { "key 259" }, "type 750", "click 130 224", "click 300 243", "type give %player% emerald 2", "click 130 246")
        // Two deletions turn 30 into empty, so typing 45 sets the milestone's minutes.
        run("click 300 68", "key 259", "key 259", "type 45")
        click("✔ SAVE")
        val m = saved().dailyMilestones[0]
        assertEquals(45, m.minutes)
        // A command reward carries a moneyAmount of 0.0 alongside its command text.
        assertEquals(listOf("MONEY" to 750.0, "COMMAND" to 0.0), m.rewards.map { it.type to it.moneyAmount })
        assertEquals("give %player% emerald 2", m.rewards[1].command)
    }

    @Test
    fun itemPickerAddsTheChosenStackWithTheTypedAmount() {
        run("give 0 minecraft:gold_ingot 5")
        openAdmin()
        click("§e30 นาที"); click("+ ITEM")
        click("PICK FIRST")
        // Adding is refused until a stack is chosen from the inventory.
        assertTrue(screen().contains("§cเลือกไอเทมก่อน"))
        run("click 240 170", "click 300 237", "key 259", "type 12")
        click("✔ ADD")
        assertTrue(screen().contains("text \"§fGold Ingot §7x12\""), screen())
        click("✔ SAVE")
        val r = saved().dailyMilestones[0].rewards.single()
        // The stored SNBT has count 1 even though the picked stack held 5, and the amount lives
        // only in itemCount.
        assertEquals(listOf("ITEM", "{id:\"minecraft:gold_ingot\",count:1}", "12"), listOf(r.type, r.itemSnbt, r.itemCount.toString()))
    }
}
