/*
 * Tests the bounty board and its admin screens through Session. BountyDataPayload subcommands
 * (open, state, notice, claim_log) feed the screens, and clicks on drawn labels send claim,
 * reroll, claim-all, close, claim-log and admin payloads. Helpers build quest and state JSON, open
 * the board from a temporary file, and click where a label is drawn.
 */
package dev.nordebex

import dev.melrito.Session
import dev.melrito.Session.at
import dev.melrito.Session.run
import dev.melrito.Session.screen
import dev.melrito.Session.sent
import dev.nordebex.network.BountyAdminPayload
import dev.nordebex.network.ClaimAllPayload
import dev.nordebex.network.ClaimPayload
import dev.nordebex.network.CloseBountyPayload
import dev.nordebex.network.RequestClaimLogPayload
import dev.nordebex.network.RerollPayload
import host.Wire
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class BountyTest {
    /**
     * Every quest has amount 5; extra adds targetType, reward, claimable or cooldown fields.
     */
    private fun quest(level: Int, title: String, progress: Int, extra: String) =
        """{"level":$level,"title":"$title","progress":$progress,"amount":5,$extra}"""
    /**
     * resetSeconds 3725 is 1 h 2 min 5 s, shown as "1h 2m".
     */
    private fun state(op: Boolean, vararg quests: String) =
        """{"rerollLeft":2,"rerollQuota":3,"isOp":$op,"resetSeconds":3725,"quests":[${quests.joinToString(",")}]}"""
    /**
     * Level 2 has progress 1 and a gold item reward, level 1 can be claimed, and level 4 is
     * cooling down for 125 s, which shows as 2:05.
     */
    private val board = state(true,
        quest(2, "Catch Fire\\n§7Wild only", 1, """"targetType":"TYPE","reward":{"moneyMin":1000,"moneyMax":5000,"hasItem":true,"itemNbt":"{id:\"minecraft:gold_ingot\"}","itemAmount":3}"""),
        quest(1, "Defeat trainers", 5, """"claimable":true,"reward":{"moneyMin":500}"""),
        quest(3, "Tier group", 0, """"targetType":"TIER_GROUP","reward":{}"""),
        quest(4, "Mine stone", 5, """"onCooldown":true,"cooldownRemaining":125,"reward":{}"""))

    @BeforeEach
    fun reset() = Session.reset()

    /**
     * The JSON holds spaces, so at passes it through a file.
     */
    private fun open(json: String = board) = run("recv BountyDataPayload open ${at(json)}")

    /** Clicks where [label] is drawn now on the open screen. */
    private fun click(label: String): String {
        val drawn = screen()
        val m = Regex(Regex.escape("text \"$label\"") + " at (\\d+),(\\d+)").find(drawn) ?: error("no $label in:\n$drawn")
        // The offset puts the click inside the label rather than on its corner.
        return run("click ${m.groupValues[1].toInt() + 2} ${m.groupValues[2].toInt() + 1}")
    }

    @Test
    fun boardClaimsRerollsAndClaimsAll() {
        assertTrue(open().contains("screen opened: BountyScreen"))
        val s = screen()
        assertTrue(s.contains("text \"รีเซ็ตใน 1h 2m | Reroll 2/3\"") && s.contains("item 1 minecraft:gold_ingot") && s.contains("text \"⏳2:05\""), s)
        // Defeat trainers comes second in the data but is drawn first.
        assertTrue(s.indexOf("Defeat trainers") < s.indexOf("Catch Fire"), s)
        // Clicking the title shows its second line, after the line break and without the colour
        // code, as a tooltip.
        assertTrue(run("click 300 142", "screen").contains("tooltip at 300,142: Wild only"))
        click("✔ CLAIM"); click("REROLL"); click("LOCKED"); click("✔ CLAIM ALL")
        // CLAIM sends level 1 and REROLL level 2; LOCKED sends nothing.
        assertEquals(listOf(ClaimPayload(1), RerollPayload(2)), sent<ClaimPayload>() + sent<RerollPayload>())
        assertEquals(1, sent<ClaimAllPayload>().size)
        assertTrue(click("CLOSE").contains("screen closed: BountyScreen"))
        assertEquals(1, sent<CloseBountyPayload>().size)
    }

    @Test
    fun claimLogAsksOnEveryOpenAndFiltersByPlayer() {
        open(); click("ADMIN MODE"); click("CLAIM LOG")
        // Times are set relative to now so the ages are fixed: 90 s shows as 1m and 7200 s as 2h.
        val now = System.currentTimeMillis()
        run("recv BountyDataPayload claim_log " + at("""[{"time":${now - 90_000},"player":"Alice","quest":"Q1","reward":"+500"},""" +
            """{"time":${now - 7_200_000},"player":"Bob","quest":"Q2","reward":"+3 Gold"},{"time":$now,"player":"alina","quest":"Q3","reward":"+1"}]"""))
        assertTrue(screen().contains("text \"2h Bob: Q2 » +3 Gold\""))
        run("click 200 52", "type ali")
        val s = screen()
        // "ali" matches Alice and alina but not Bob, so the title counts 2.
        assertTrue(s.contains("CLAIM LOG (2)") && s.contains("1m Alice: Q1 » +500") && !s.contains("Bob"), s)
        click("REFRESH"); click("BACK")
        assertTrue(screen().startsWith("BountyAdminScreen"))
        click("CLAIM LOG"); run("close")
        // Three requests: the first open, REFRESH and the reopen; closing sends one
        // CloseBountyPayload.
        assertEquals(3, sent<RequestClaimLogPayload>().size)
        assertEquals(1, sent<CloseBountyPayload>().size)
    }

    @Test
    fun pokemonRewardRefusesWithoutASpeciesAndSendsClampedSettings() {
        run("species pikachu charmander charizard")
        open(); click("ADMIN MODE")
        run("click 460 112") // POKÉMON of level 2
        assertTrue(screen().contains("Pokemon Reward — Level 2"))
        // Without a species chosen, this button shows the warning instead of sending.
        click("เลือกโปเกม่อนก่อน")
        assertTrue(screen().contains("text \"เลือกโปเกม่อนก่อน\" at 162,256"))
        // Searches "char", picks charizard, sets level 30, types 9 as perfect IVs and turns alpha
        // on.
        run("click 200 90", "type char", "click 200 108", "click 432 112", "key 259", "key 259", "type 30",
            "click 400 134", "key 259", "type 9", "click 330 158")
        assertTrue(click("ตั้งเป็นรางวัล").contains("screen opened: BountyAdminScreen"))
        assertEquals(listOf(BountyAdminPayload("set_reward_pokemon",
            """{"level":2,"properties":"charizard level\u003d30","minPerfectIv":6,"alpha":true,"alphaChance":0}""")), sent<BountyAdminPayload>())
    }

    @Test
    fun noticesAndARefreshedState() {
        open()
        // The colour code is stripped from a notice, and a notice may come without a level.
        run("recv BountyDataPayload notice {\"text\":\"§cNo rerolls\",\"level\":2}", "recv BountyDataPayload notice {\"text\":\"Reset done\"}")
        val s = screen()
        // While the notices show, the level 2 money range is not drawn.
        assertTrue(s.contains("text \"No rerolls\"") && s.contains("text \"Reset done\"") && !s.contains("+1,000-5,000"), s)
        // A state update replaces the board: isOp false and one quest with an empty reward.
        run("recv BountyDataPayload state " + at(state(false, quest(1, "Defeat trainers", 5, """"reward":{}"""))))
        val after = screen()
        // An empty reward shows as "…", and ADMIN MODE and CLAIM ALL are gone.
        assertTrue(after.contains("text \"…\"") && !after.contains("ADMIN MODE") && !after.contains("CLAIM ALL"), after)
        run("click 139 293", "click 288 293")
        // The clicks where those buttons stood send no bounty payload.
        assertEquals(emptyList<Any>(), Wire.SENT_PAYLOADS.filter { it.javaClass.packageName == "dev.nordebex.network" })
    }
}
