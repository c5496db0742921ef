/*
 * Drives the invite screens through InHost. Each test pushes server payloads with data and works
 * the drawn screen by clicking labels and typing. It then compares the InActionPayload actions
 * recorded on the wire, as "action json" strings. InHost clears the screen and the sent list
 * before every test, so each expected list starts with whatever the screen sends on its own once
 * opened.
 */
package dev.talrovo

import dev.talrovo.client.InState
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class InviteTest : InHost() {
    @Test
    fun inviteScreenCopiesRedeemsTheTypedCodeAndClaims() {
        // Opening with OPEN sends a refresh with an empty body, which is why "refresh {}" leads
        // the expected list below.
        data("open", OPEN)
        assertTrue(screen().contains("text \"ABC123\""))
        assertTrue(click("COPY").contains("clipboard: ABC123"))
        click("REDEEM")
        // REDEEM with the field still empty shows a red prompt and sends no redeem, as the final
        // action list confirms.
        assertTrue(screen().contains("§cพิมพ์โค้ดของเพื่อนก่อน"))
        // The input is found by its dark gray placeholder text; clicking it focuses the field so
        // the following type command fills it.
        click("§8โค้ด / ชื่อเพื่อน")
        run("type friend9")
        click("REDEEM")
        click("CLAIM")
        assertEquals(listOf("refresh {}", "redeem {\"code\":\"friend9\"}", "claim {\"id\":\"m1\"}"), actions())
    }

    @Test
    fun aBlockedRedeemSaysWhyAndSendsNothing() {
        // dropLast(1) removes OPEN's closing brace so a "blocked" field can be appended and the
        // JSON stays valid.
        data("open", OPEN.dropLast(1) + ",\"blocked\":\"§cเล่นอีก 2 ชม.\"}")
        click("§8โค้ด / ชื่อเพื่อน")
        run("type friend9")
        click("REDEEM")
        // The blocked text is shown in place of sending, so actions() keeps only the initial
        // refresh.
        assertTrue(screen().contains("§cเล่นอีก 2 ชม."))
        assertEquals(listOf("refresh {}"), actions())
    }

    @Test
    fun adminSavesSettingsAndOpensAPlayer() {
        data("admin", ADMIN)
        data("players", """{"total":1,"shown":1,"rows":[{"uuid":"u1","name":"Alice","code":"AL1","used":3,"cap":5}]}""")
        click("SETTINGS")
        click("SAVE")
        click("PLAYERS")
        click("§fAlice §8AL1")
        val a = actions()
        // Only the first two actions are compared whole; the settings save between them is checked
        // by its prefix, since its body carries every settings field.
        assertEquals(listOf("admin_open {}", "admin_players {\"q\":\"\"}"), a.take(2))
        assertTrue(a[2].startsWith("admin_save_settings {\"enabled\":true,\"maxUsesPerCode\":10,"), a[2])
        assertEquals("admin_detail {\"uuid\":\"u1\"}", a.last())
    }

    @Test
    fun playerDetailResetsQuotaOnlyOnTheSecondClickAndRerolls() {
        data("detail", """{"uuid":"u1","name":"Alice","code":"AL1","used":3,"cap":5,"usedBy":[{"name":"Bob","at":0}],"redeemedFrom":[]}""")
        assertTrue(screen().contains("text \"§fBob\""))
        // The first click only arms the button: nothing is sent until the CONFIRM? label it turns
        // into is clicked.
        click("RESET QUOTA")
        assertEquals(emptyList<String>(), actions())
        click("CONFIRM?")
        click("NEW CODE")
        assertEquals(listOf("admin_reset_quota {\"uuid\":\"u1\"}", "admin_reroll {\"uuid\":\"u1\"}"), actions())
    }

    @Test
    fun rewardEditorAddsMoneyOnlyWhenAnAmountIsTypedAndSavesTheMilestone() {
        data("admin", ADMIN)
        click("EDIT")
        click("+ MONEY")
        assertTrue(screen().contains("§cใส่จำนวนเงินก่อน"))
        click("§8จำนวนเงิน")
        run("type 250")
        click("+ MONEY")
        click("SAVE")
        // The typed 250 goes out as 250.0, and each reward is written with a kind key.
        assertEquals("admin_save_milestone {\"id\":\"m1\",\"count\":3,\"rewards\":[{\"kind\":\"MONEY\",\"amount\":250.0}]}", actions().last())
    }

    @Test
    fun aToastShowsOnTheNextSync() {
        data("open", OPEN)
        data("toast", """{"message":"Bob used your code"}""")
        // The toast is stored on InState as soon as it arrives but is drawn only after the
        // following state payload.
        assertEquals("Bob used your code", InState.lastToast)
        data("state", OPEN)
        assertTrue(screen().contains("text \"Bob used your code\""))
    }
}
