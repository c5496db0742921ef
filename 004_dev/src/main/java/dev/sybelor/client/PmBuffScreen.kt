/*
 * Builds a scrollable editor for one tier's bonus values. buildRows reads the tier view from the
 * shared PmClientState.state and turns each field into a slider, toggle, text field or chip-picker
 * row, and contentHeight and drawBody lay those rows out through the base screen's row list. Every
 * edit sends one packet for one key: send posts set_buff for the numeric buffs and the fly flag,
 * and sendTier posts set_tier for the daily currency string. Both tag the packet with the resolved
 * tier id. Row lambdas capture the buff object read when buildRows ran, so the values they draw
 * come from the state at that moment.
 */
package dev.sybelor.client

import com.google.gson.JsonObject
import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

// Buff editor — tune every bonus of one tier.
//
// Each change sends one set_buff (or set_tier) packet for that single key.
@Environment(EnvType.CLIENT)
internal class PmBuffScreen(parent: class_437?, private val tierId: String) :
    PmBaseScreen("Premium \u2014 Bonuses", parent) {

    /**
     * sync is called once per screen instance, during construction and before any row is built.
     */
    init { sync() }

    /**
     * This is read again on every access and never cached, so each call to tier() and each note
     * built from state sees whatever PmClientState holds at that moment.
     */
    private val state: PmState? get() = PmClientState.state
    /**
     * If tierId is not found, this falls back to the first entry in tierList, so a stale id still
     * shows some tier. It returns null when there is no state or the list is empty. Because of the
     * fallback, packets send tier()?.id, which can differ from tierId.
     */
    private fun tier(): PmTierView? {
        val st = state ?: return null
        return st.tier(tierId) ?: st.tierList.firstOrNull()
    }

    /**
     * This is a fixed width requested from the base screen.
     */
    override fun panelWidth(): Int = 420

    /**
     * Rows are appended in display order. Returning early from apply keeps the rows added so far
     * instead of producing an empty list.
     */
    override fun buildRows(): List<PmRow> = ArrayList<PmRow>().apply {
        // Without any tier, the list holds only this one placeholder row, and return@apply skips
        // every editor row.
        val t = tier() ?: run {
            add(PmRow(14) { ctx, y, _, _ ->
                ctx.method_51433(field_22793, "\u00a77\u0e01\u0e33\u0e25\u0e31\u0e07\u0e42\u0e2b\u0e25\u0e14\u2026", contentLeft, y, 0xA8B0C0, false)
            })
            return@apply
        }
        // b is a snapshot. The slider and toggle lambdas below draw from these values, not from
        // newer state.
        val b = t.buff
        add(head("\u0e23\u0e30\u0e14\u0e31\u0e1a ${t.label}"))

        // A) catching
        add(section("A \u00b7 \u0e01\u0e32\u0e23\u0e08\u0e31\u0e1a"))
        // pct sliders run from 0 to the given max. Here that is 0 to 3.0 in steps of 0.05, which
        // gives 60 steps, and values are displayed through PmUi.bonus.
        add(pct("shinyMult", "\u0e42\u0e2d\u0e01\u0e32\u0e2a Shiny", b.shinyMult, 3.0, 0.05))
        add(pct("catchRateAdd", "\u0e2d\u0e31\u0e15\u0e23\u0e32\u0e01\u0e32\u0e23\u0e08\u0e31\u0e1a", b.catchRateAdd, 3.0, 0.05))
        // The view holds minPerfectIv as an integer, widened to Double for the slider. The slider
        // still sends a Double under n, from 0 to 6 in whole steps.
        add(plain("minPerfectIv", "IV 31 \u0e02\u0e31\u0e49\u0e19\u0e15\u0e48\u0e33\u0e15\u0e2d\u0e19\u0e08\u0e31\u0e1a", b.minPerfectIv.toDouble(), 0.0, 6.0, 1.0) {
            "${PmUi.num(it)} \u0e04\u0e48\u0e32"
        })
        // This one uses plain instead of pct, so the value is shown as the raw number followed by
        // a percent sign over 0 to 100, not formatted as a bonus.
        add(plain("hiddenAbilityPercent", "\u0e42\u0e2d\u0e01\u0e32\u0e2a\u0e44\u0e14\u0e49 Hidden Ability", b.hiddenAbilityPercent, 0.0, 100.0, 1.0) {
            "${PmUi.num(it)}%"
        })
        add(note("\u00a78\u0e40\u0e09\u0e1e\u0e32\u0e30 PokeSnack / \u0e15\u0e01\u0e1b\u0e25\u0e32 \u2014 \u0e15\u0e31\u0e27\u0e1b\u0e48\u0e32\u0e21\u0e35\u0e42\u0e2d\u0e01\u0e32\u0e2a HA \u0e40\u0e1b\u0e47\u0e19 0 \u0e2d\u0e22\u0e39\u0e48\u0e41\u0e25\u0e49\u0e27"))
        add(pct("spawnRareMult", "\u0e42\u0e2d\u0e01\u0e32\u0e2a\u0e40\u0e08\u0e2d\u0e15\u0e31\u0e27\u0e2b\u0e32\u0e22\u0e32\u0e01", b.spawnRareMult, 3.0, 0.05))
        add(pct("fishingLuck", "\u0e14\u0e27\u0e07\u0e15\u0e01\u0e1b\u0e25\u0e32", b.fishingLuck, 3.0, 0.05))

        // B) raising
        add(section("B \u00b7 \u0e01\u0e32\u0e23\u0e40\u0e25\u0e35\u0e49\u0e22\u0e07"))
        add(pct("expMult", "Exp \u0e17\u0e35\u0e48\u0e44\u0e14\u0e49\u0e23\u0e31\u0e1a", b.expMult, 5.0, 0.05))
        // evBattleAdd is also an integer in the view. It is shown with a leading plus and is
        // limited to 0 through 10.
        add(plain("evBattleAdd", "EV \u0e40\u0e1e\u0e34\u0e48\u0e21\u0e15\u0e48\u0e2d\u0e2a\u0e16\u0e32\u0e19\u0e30", b.evBattleAdd.toDouble(), 0.0, 10.0, 1.0) { "+${PmUi.num(it)}" })
        add(pct("friendshipMult", "Friendship \u0e17\u0e35\u0e48\u0e44\u0e14\u0e49\u0e23\u0e31\u0e1a", b.friendshipMult, 5.0, 0.05))
        add(pct("passXpMult", "XP \u0e02\u0e2d\u0e07 Battle Pass", b.passXpMult, 5.0, 0.05))
        add(note("\u00a78\u0e40\u0e09\u0e1e\u0e32\u0e30\u0e40\u0e04\u0e27\u0e2a Daily / Weekly, Ranked Battle \u0e41\u0e25\u0e30\u0e01\u0e32\u0e23\u0e08\u0e31\u0e1a/\u0e40\u0e2d\u0e32\u0e0a\u0e19\u0e30\u0e42\u0e1b\u0e40\u0e01\u0e21\u0e48\u0e2d\u0e19 \u2014 \u0e40\u0e04\u0e27\u0e2a Season \u0e44\u0e21\u0e48\u0e40\u0e1e\u0e34\u0e48\u0e21"))
        add(note("\u00a78XP \u0e17\u0e35\u0e48\u0e41\u0e0a\u0e23\u0e4c\u0e43\u0e19\u0e1b\u0e32\u0e23\u0e4c\u0e15\u0e35\u0e49\u0e04\u0e34\u0e14\u0e42\u0e1a\u0e19\u0e31\u0e2a\u0e02\u0e2d\u0e07\u0e1c\u0e39\u0e49\u0e23\u0e31\u0e1a\u0e41\u0e15\u0e48\u0e25\u0e30\u0e04\u0e19"))

        // C) harvesting
        add(section("C \u00b7 \u0e01\u0e32\u0e23\u0e40\u0e01\u0e47\u0e1a\u0e40\u0e01\u0e35\u0e48\u0e22\u0e27"))
        // A step of 0.5 over 0 to 10 gives 21 positions. The yield values stay Double and are not
        // widened.
        add(plain("berryYieldAdd", "Berry \u0e40\u0e1e\u0e34\u0e48\u0e21\u0e15\u0e48\u0e2d\u0e04\u0e23\u0e31\u0e49\u0e07", b.berryYieldAdd, 0.0, 10.0, 0.5) { "+${PmUi.num(it)}" })
        add(plain("apricornYieldAdd", "Apricorn \u0e40\u0e1e\u0e34\u0e48\u0e21\u0e15\u0e48\u0e2d\u0e04\u0e23\u0e31\u0e49\u0e07", b.apricornYieldAdd, 0.0, 10.0, 0.5) { "+${PmUi.num(it)}" })

        // D) money and shops
        add(section("D \u00b7 \u0e40\u0e07\u0e34\u0e19\u0e41\u0e25\u0e30\u0e23\u0e49\u0e32\u0e19\u0e04\u0e49\u0e32"))
        add(note("\u00a78\u0e04\u0e48\u0e32\u0e1e\u0e27\u0e01\u0e19\u0e35\u0e49\u0e40\u0e01\u0e47\u0e1a\u0e44\u0e27\u0e49\u0e41\u0e25\u0e49\u0e27 \u0e41\u0e15\u0e48\u0e21\u0e2d\u0e14\u0e1b\u0e25\u0e32\u0e22\u0e17\u0e32\u0e07 (Shop / Bounty / GTS / Daycare) \u0e15\u0e49\u0e2d\u0e07\u0e2d\u0e31\u0e1b\u0e40\u0e14\u0e15\u0e01\u0e48\u0e2d\u0e19\u0e16\u0e36\u0e07\u0e08\u0e30\u0e21\u0e35\u0e1c\u0e25"))
        add(pct("moneyMult", "\u0e40\u0e07\u0e34\u0e19\u0e17\u0e35\u0e48\u0e44\u0e14\u0e49\u0e23\u0e31\u0e1a", b.moneyMult, 3.0, 0.05))
        // The discount is capped at 0.90 with a finer step of 0.01, unlike the 0.05 step of the
        // other pct rows.
        add(pct("shopDiscount", "\u0e2a\u0e48\u0e27\u0e19\u0e25\u0e14\u0e15\u0e2d\u0e19\u0e0b\u0e37\u0e49\u0e2d\u0e43\u0e19 Shop", b.shopDiscount, 0.90, 0.01))
        add(plain("gtsExtraListings", "\u0e0a\u0e48\u0e2d\u0e07\u0e25\u0e07\u0e02\u0e32\u0e22 GTS \u0e40\u0e1e\u0e34\u0e48\u0e21", b.gtsExtraListings.toDouble(), 0.0, 50.0, 1.0) {
            "+${PmUi.num(it)}"
        })
        // The speed-up is capped at 0.90, in steps of 0.05.
        add(pct("daycareSpeedUp", "Daycare \u0e40\u0e23\u0e47\u0e27\u0e02\u0e36\u0e49\u0e19", b.daycareSpeedUp, 0.90, 0.05))

        // E) convenience
        add(section("E \u00b7 \u0e04\u0e27\u0e32\u0e21\u0e2a\u0e30\u0e14\u0e27\u0e01"))
        // The toggle shows the inverse of flyOff, so on means flyOff is false.
        add(PmRow(14) { ctx, y, mx, my ->
            toggleRow(ctx, contentLeft, y, bodyW, mx, my, "\u0e1a\u0e34\u0e19\u0e44\u0e14\u0e49\u0e43\u0e19\u0e40\u0e02\u0e15\u0e17\u0e35\u0e48\u0e14\u0e34\u0e19\u0e02\u0e2d\u0e07\u0e15\u0e31\u0e27\u0e40\u0e2d\u0e07", !b.flyOff) { on ->
                setStatus(if (on) "\u00a7a\u0e40\u0e1b\u0e34\u0e14\u0e2a\u0e34\u0e17\u0e18\u0e34\u0e4c\u0e1a\u0e34\u0e19\u0e41\u0e25\u0e49\u0e27" else "\u00a7e\u0e1b\u0e34\u0e14\u0e2a\u0e34\u0e17\u0e18\u0e34\u0e4c\u0e1a\u0e34\u0e19\u0e41\u0e25\u0e49\u0e27")
                // The value is sent under b as a boolean, not under n like the sliders. Turning
                // the toggle on sends b=false.
                send("flyOff") { o -> o.addProperty("b", !on) }
            }
        })
        add(note("\u00a78\u0e43\u0e0a\u0e49\u0e44\u0e14\u0e49\u0e40\u0e09\u0e1e\u0e32\u0e30\u0e40\u0e02\u0e15\u0e17\u0e35\u0e48\u0e1c\u0e39\u0e49\u0e40\u0e25\u0e48\u0e19\u0e27\u0e32\u0e07\u0e1a\u0e25\u0e47\u0e2d\u0e01\u0e44\u0e14\u0e49 (\u0e02\u0e2d\u0e07\u0e15\u0e31\u0e27\u0e40\u0e2d\u0e07 / \u0e1b\u0e32\u0e23\u0e4c\u0e15\u0e35\u0e49 / \u0e16\u0e39\u0e01 trust) \u2014 \u0e44\u0e21\u0e48\u0e23\u0e27\u0e21\u0e17\u0e35\u0e48\u0e42\u0e25\u0e48\u0e07\u0e41\u0e25\u0e30\u0e40\u0e02\u0e15\u0e02\u0e2d\u0e07\u0e40\u0e0b\u0e34\u0e23\u0e4c\u0e1f"))
        // 0 to 720 in steps of 5 gives 145 positions. Any value of 0 or less uses the separate
        // label on the next line instead of a minute count.
        add(plain("dimMinutesPerDay", "\u0e21\u0e34\u0e15\u0e34\u0e1e\u0e34\u0e40\u0e28\u0e29 (\u0e19\u0e32\u0e17\u0e35/\u0e27\u0e31\u0e19)", b.dimMinutesPerDay.toDouble(),
            0.0, 720.0, 5.0) {
            if (it <= 0.0) "\u0e1b\u0e34\u0e14" else "${PmUi.num(it)} \u0e19\u0e32\u0e17\u0e35"
        })
        // This comes from state rather than the tier. The note below picks one of three texts:
        // dimension enabled with a blank entryText, enabled with an entry, or disabled or absent.
        val dim = state?.dimension
        add(note(
            if (dim != null && dim.enabled)
                if (dim.entryText.isBlank()) "\u00a7e\u0e22\u0e31\u0e07\u0e44\u0e21\u0e48\u0e44\u0e14\u0e49\u0e15\u0e31\u0e49\u0e07\u0e08\u0e38\u0e14\u0e40\u0e02\u0e49\u0e32\u0e43\u0e19\u0e2b\u0e19\u0e49\u0e32 Dimension \u2014 \u0e1c\u0e39\u0e49\u0e40\u0e25\u0e48\u0e19\u0e08\u0e30\u0e40\u0e02\u0e49\u0e32\u0e44\u0e21\u0e48\u0e44\u0e14\u0e49"
                else "\u00a78\u0e40\u0e27\u0e25\u0e32\u0e40\u0e14\u0e34\u0e19\u0e40\u0e09\u0e1e\u0e32\u0e30\u0e15\u0e2d\u0e19\u0e2d\u0e22\u0e39\u0e48\u0e43\u0e19\u0e21\u0e34\u0e15\u0e34 \u00b7 \u0e23\u0e35\u0e40\u0e0b\u0e47\u0e15\u0e40\u0e17\u0e35\u0e48\u0e22\u0e07\u0e04\u0e37\u0e19 \u00b7 \u0e2b\u0e49\u0e32\u0e21\u0e43\u0e0a\u0e49\u0e04\u0e33\u0e2a\u0e31\u0e48\u0e07\u0e27\u0e32\u0e23\u0e4c\u0e1b\u0e02\u0e13\u0e30\u0e2d\u0e22\u0e39\u0e48\u0e02\u0e49\u0e32\u0e07\u0e43\u0e19"
            else
                "\u00a7e\u0e22\u0e31\u0e07\u0e44\u0e21\u0e48\u0e44\u0e14\u0e49\u0e40\u0e25\u0e37\u0e2d\u0e01\u0e21\u0e34\u0e15\u0e34\u0e43\u0e19\u0e2b\u0e19\u0e49\u0e32 Dimension \u2014 \u0e04\u0e48\u0e32\u0e19\u0e35\u0e49\u0e08\u0e30\u0e22\u0e31\u0e07\u0e44\u0e21\u0e48\u0e21\u0e35\u0e1c\u0e25"
        ))

        // F) daily money sent by Mail
        add(section("F \u00b7 \u0e40\u0e07\u0e34\u0e19\u0e23\u0e32\u0e22\u0e27\u0e31\u0e19\u0e40\u0e02\u0e49\u0e32 Mail"))
        add(note("\u00a78\u0e23\u0e2d\u0e1a\u0e43\u0e2b\u0e21\u0e48\u0e17\u0e38\u0e01\u0e40\u0e17\u0e35\u0e48\u0e22\u0e07\u0e04\u0e37\u0e19 (\u0e40\u0e27\u0e25\u0e32\u0e44\u0e17\u0e22) \u00b7 \u0e2a\u0e48\u0e07\u0e40\u0e02\u0e49\u0e32 Mail \u0e15\u0e2d\u0e19\u0e1c\u0e39\u0e49\u0e40\u0e25\u0e48\u0e19\u0e2d\u0e22\u0e39\u0e48\u0e43\u0e19\u0e40\u0e01\u0e21 \u2014 \u0e01\u0e14 Claim \u0e16\u0e36\u0e07\u0e08\u0e30\u0e40\u0e02\u0e49\u0e32\u0e1a\u0e31\u0e0d\u0e0a\u0e35"))
        // The rows that follow need the currency list and availability flags. Since tier()
        // returned non-null, this early return only happens if state became null in between.
        val st = state ?: return@apply

        // The field shows the amount only when it is positive and is empty otherwise. commitDaily
        // parses whatever is typed.
        add(PmRow(14) { ctx, y, mx, my ->
            textRow(ctx, "daily_money", contentLeft, y, bodyW, mx, my,
                "\u0e08\u0e33\u0e19\u0e27\u0e19\u0e15\u0e48\u0e2d\u0e27\u0e31\u0e19", if (b.dailyMoney > 0) PmUi.num(b.dailyMoney) else "", 12, "0 = \u0e1b\u0e34\u0e14"
            ) { v -> commitDaily(v) }
        })

        // Currency picker: the first 12 known currencies plus the picked one;
        // the empty option turns daily money off.
        val cur = t.dailyCurrency.orEmpty()
        // At most the first 12 entries of currencyList become options.
        val listed = st.currencyList.take(12)
        // The current currency is appended when it is outside those 12, so it can still appear
        // selected. Options are id-to-label pairs, where the label is the text after the first
        // colon, or the whole id if there is none: "a:b" shows as "b". The empty id always comes
        // first.
        val curOpts = run {
            val base = listed.toMutableList()
            if (cur.isNotBlank() && cur !in base) base.add(cur)
            listOf("" to "\u0e1b\u0e34\u0e14") + base.map { it to it.substringAfter(':') }
        }
        // This is the width left for chips after the fixed label column. If bodyW were 400, it
        // would be 338.
        val curAvail = bodyW - CURRENCY_LABEL_W
        // The height is computed from the same width and options that the draw call uses, so
        // wrapped chips get enough space.
        add(PmRow(chipRowHeight(curAvail, curOpts)) { ctx, y, mx, my ->
            ctx.method_51433(field_22793, PmUi.trimW("\u0e04\u0e48\u0e32\u0e40\u0e07\u0e34\u0e19", CURRENCY_LABEL_W - 4), contentLeft,
                PmUi.centerY(y, 14), 0xA8B0C0, false)
            // Chips span from the end of the label column to the right edge of the body, and cur
            // marks the selected one.
            chipRow(ctx, contentLeft + CURRENCY_LABEL_W, y, contentLeft + bodyW, mx, my,
                curOpts, cur) { v ->
                setStatus(if (v.isBlank()) "\u00a7e\u0e1b\u0e34\u0e14\u0e40\u0e07\u0e34\u0e19\u0e23\u0e32\u0e22\u0e27\u0e31\u0e19\u0e41\u0e25\u0e49\u0e27" else "\u00a7a\u0e15\u0e31\u0e49\u0e07\u0e40\u0e1b\u0e47\u0e19 ${v.substringAfter(':')} \u0e41\u0e25\u0e49\u0e27")
                // This goes through sendTier as a string under s. Choosing the blank option sends
                // an empty string.
                sendTier("dailyCurrency", v)
            }
        })

        // Totals over 7, 30 and 90 days, followed by the currency's symbol.
        if (b.dailyMoney > 0) {
            // sym stays empty when the currency is null or blank. Otherwise it comes from
            // GameUi.currencySym.
            val sym = t.dailyCurrency?.takeIf { it.isNotBlank() }?.let { GameUi.currencySym(it) } ?: ""
            // A dailyMoney of 250 gives totals of 1750, 7500 and 22500.
            add(note(
                "\u00a78\u0e23\u0e27\u0e21\u0e17\u0e31\u0e49\u0e07\u0e2b\u0e21\u0e14: \u00a777 \u0e27\u0e31\u0e19 = \u00a7f${PmUi.num(b.dailyMoney * 7)}" +
                    " \u00a78\u00b7 \u00a7730 \u0e27\u0e31\u0e19 = \u00a7f${PmUi.num(b.dailyMoney * 30)}" +
                    " \u00a78\u00b7 \u00a7790 \u0e27\u0e31\u0e19 = \u00a7f${PmUi.num(b.dailyMoney * 90)}" +
                    " \u00a77${sym}"
            ))
        }

        // Plain-language warnings so an admin never wonders why nobody got paid.
        if (!st.econAvailable) add(note("\u00a7c\u0e44\u0e21\u0e48\u0e1e\u0e1a Impactor \u2014 \u0e40\u0e07\u0e34\u0e19\u0e23\u0e32\u0e22\u0e27\u0e31\u0e19\u0e08\u0e30\u0e44\u0e21\u0e48\u0e16\u0e39\u0e01\u0e2a\u0e48\u0e07"))
        else if (st.currencyList.isEmpty()) add(note("\u00a7e\u0e22\u0e31\u0e07\u0e2d\u0e48\u0e32\u0e19\u0e23\u0e32\u0e22\u0e0a\u0e37\u0e48\u0e2d\u0e04\u0e48\u0e32\u0e40\u0e07\u0e34\u0e19\u0e08\u0e32\u0e01 Impactor \u0e44\u0e21\u0e48\u0e44\u0e14\u0e49 \u2014 \u0e25\u0e2d\u0e07 Reload"))
        // This check is independent of the economy checks above, so both warnings can show at
        // once.
        if (!st.mailAvailable) add(note("\u00a7c\u0e44\u0e21\u0e48\u0e1e\u0e1a\u0e21\u0e2d\u0e14 Mail \u2014 \u0e40\u0e07\u0e34\u0e19\u0e23\u0e32\u0e22\u0e27\u0e31\u0e19\u0e44\u0e21\u0e48\u0e21\u0e35\u0e17\u0e32\u0e07\u0e44\u0e1b\u0e16\u0e36\u0e07\u0e1c\u0e39\u0e49\u0e40\u0e25\u0e48\u0e19"))
        // This flags an amount set without a currency.
        if (b.dailyMoney > 0 && t.dailyCurrency.isNullOrBlank()) {
            add(note("\u00a7e\u0e15\u0e31\u0e49\u0e07\u0e08\u0e33\u0e19\u0e27\u0e19\u0e44\u0e27\u0e49\u0e41\u0e25\u0e49\u0e27\u0e41\u0e15\u0e48\u0e22\u0e31\u0e07\u0e44\u0e21\u0e48\u0e44\u0e14\u0e49\u0e40\u0e25\u0e37\u0e2d\u0e01\u0e04\u0e48\u0e32\u0e40\u0e07\u0e34\u0e19 \u2014 \u0e22\u0e31\u0e07\u0e44\u0e21\u0e48\u0e21\u0e35\u0e43\u0e04\u0e23\u0e44\u0e14\u0e49\u0e40\u0e07\u0e34\u0e19"))
        }
        // This flags the reverse case, a currency chosen while the amount is 0 or less.
        if (b.dailyMoney <= 0 && !t.dailyCurrency.isNullOrBlank()) {
            add(note("\u00a7e\u0e40\u0e25\u0e37\u0e2d\u0e01\u0e04\u0e48\u0e32\u0e40\u0e07\u0e34\u0e19\u0e44\u0e27\u0e49\u0e41\u0e25\u0e49\u0e27\u0e41\u0e15\u0e48\u0e08\u0e33\u0e19\u0e27\u0e19\u0e40\u0e1b\u0e47\u0e19 0 \u2014 \u0e22\u0e31\u0e07\u0e44\u0e21\u0e48\u0e21\u0e35\u0e43\u0e04\u0e23\u0e44\u0e14\u0e49\u0e40\u0e07\u0e34\u0e19"))
        }
        // Exactly one of two mode lines is shown, chosen by st.dailyAccrue.
        add(note(
            if (st.dailyAccrue) "\u00a78\u0e42\u0e2b\u0e21\u0e14\u0e15\u0e2d\u0e19\u0e19\u0e35\u0e49: \u00a77\u0e2a\u0e30\u0e2a\u0e21\u0e43\u0e2b\u0e49 \u00a78\u2014 \u0e44\u0e21\u0e48\u0e44\u0e14\u0e49\u0e40\u0e02\u0e49\u0e32\u0e40\u0e01\u0e21\u0e01\u0e47\u0e22\u0e31\u0e07\u0e44\u0e14\u0e49\u0e04\u0e23\u0e1a (\u0e40\u0e1b\u0e25\u0e35\u0e48\u0e22\u0e19\u0e44\u0e14\u0e49\u0e17\u0e35\u0e48\u0e2b\u0e19\u0e49\u0e32 Admin)"
            else "\u00a78\u0e42\u0e2b\u0e21\u0e14\u0e15\u0e2d\u0e19\u0e19\u0e35\u0e49: \u00a77\u0e23\u0e32\u0e22\u0e27\u0e31\u0e19 \u00a78\u2014 \u00a7e\u0e44\u0e14\u0e49\u0e40\u0e09\u0e1e\u0e32\u0e30\u0e27\u0e31\u0e19\u0e17\u0e35\u0e48\u0e40\u0e02\u0e49\u0e32\u0e40\u0e01\u0e21 \u00a78(\u0e40\u0e1b\u0e25\u0e35\u0e48\u0e22\u0e19\u0e44\u0e14\u0e49\u0e17\u0e35\u0e48\u0e2b\u0e19\u0e49\u0e32 Admin)"
        ))
    }

    /** Money is free-typed. Empty or 0 switches it off. Clamped to [MAX_DAILY]
     *  before anything gets sent. */
    private fun commitDaily(typed: String) {
        // Surrounding whitespace and every comma are removed, so "1,500" parses as 1500.
        val clean = typed.trim().replace(",", "")
        // Blank input sends n=0.0 without parsing.
        if (clean.isEmpty()) {
            send("dailyMoney") { o -> o.addProperty("n", 0.0) }
            setStatus("\u00a7e\u0e1b\u0e34\u0e14\u0e40\u0e07\u0e34\u0e19\u0e23\u0e32\u0e22\u0e27\u0e31\u0e19\u0e41\u0e25\u0e49\u0e27")
            return
        }
        // The text forms "NaN" and "Infinity" parse successfully, so they are rejected here along
        // with non-numbers, and nothing is sent.
        val v = clean.toDoubleOrNull()
        if (v == null || v.isNaN() || v.isInfinite()) {
            setStatus("\u00a7c\u0e1e\u0e34\u0e21\u0e1e\u0e4c\u0e40\u0e1b\u0e47\u0e19\u0e15\u0e31\u0e27\u0e40\u0e25\u0e02\u0e40\u0e17\u0e48\u0e32\u0e19\u0e31\u0e49\u0e19"); return
        }
        // Negative values become 0 and anything above MAX_DAILY becomes 1,000,000. For example,
        // 2,500,000 sends 1000000.0.
        val clamped = v.coerceIn(0.0, MAX_DAILY)
        send("dailyMoney") { o -> o.addProperty("n", clamped) }
        // The clamp message is checked first, so -5 reports the clamp to 0 instead of the off
        // message. The off branch is only reached by an input of exactly 0.
        setStatus(
            if (clamped != v) "\u00a7e\u0e15\u0e31\u0e49\u0e07\u0e44\u0e14\u0e49\u0e2a\u0e39\u0e07\u0e2a\u0e38\u0e14 ${PmUi.num(MAX_DAILY)} \u2014 \u0e1b\u0e23\u0e31\u0e1a\u0e43\u0e2b\u0e49\u0e40\u0e1b\u0e47\u0e19 ${PmUi.num(clamped)}"
            else if (clamped <= 0) "\u00a7e\u0e1b\u0e34\u0e14\u0e40\u0e07\u0e34\u0e19\u0e23\u0e32\u0e22\u0e27\u0e31\u0e19\u0e41\u0e25\u0e49\u0e27"
            else "\u00a7a\u0e15\u0e31\u0e49\u0e07\u0e40\u0e1b\u0e47\u0e19 ${PmUi.num(clamped)} \u0e15\u0e48\u0e2d\u0e27\u0e31\u0e19\u0e41\u0e25\u0e49\u0e27"
        )
    }

    /**
     * This mirrors send but posts set_tier and carries a string under s instead of a number.
     */
    private fun sendTier(key: String, value: String) {
        PmClientState.send("set_tier", JsonObject().apply {
            addProperty("tierId", tier()?.id ?: tierId)
            addProperty("key", key)
            addProperty("s", value)
        })
    }

    /** A slider from 0 to [max] whose value is shown as a bonus. */
    private fun pct(key: String, label: String, value: Double, max: Double, step: Double): PmRow =
        plain(key, label, value, 0.0, max, step) { PmUi.bonus(it) }

    /**
     * The key doubles as the slider's identifier. Each change sends the new value under n through
     * send.
     */
    private fun plain(key: String, label: String, value: Double, min: Double, max: Double,
                      step: Double, format: (Double) -> String): PmRow =
        PmRow(14) { ctx, y, mx, my -> slider(ctx, key, contentLeft, y, bodyW, mx, my, label, value, min, max, step, format) { v -> send(key) { it.addProperty("n", v) } } }

    /**
     * The heading is centred on the panel's horizontal midpoint and trimmed to the body width.
     */
    private fun head(text: String): PmRow = PmRow(14) { ctx, y, _, _ -> ctx.method_25300(field_22793, PmUi.trimW(text, bodyW), panelX + panelW / 2, y + 2, 0xFFFFFF) }

    /**
     * Section rows are 18 tall. The title is drawn at y+5, and a one-pixel translucent rule runs
     * from 8 pixels past the title's width to the body's right edge.
     */
    private fun section(title: String): PmRow = PmRow(18) { ctx, y, _, _ ->
        ctx.method_51433(field_22793, "\u00a7b$title", contentLeft, y + 5, 0xFFFFFF, false)
        // The width is measured on the bare title, without the colour prefix added when it is
        // drawn.
        val lx = contentLeft + PmUi.width(title) + 8
        ctx.method_25294(lx, y + 9, contentLeft + bodyW, y + 10, 0x33FFFFFF)
    }

    /**
     * Notes are 11 tall, one line each, and cut to bodyW, so longer text is truncated rather than
     * wrapped.
     */
    private fun note(text: String): PmRow = PmRow(11) { ctx, y, _, _ ->
        ctx.method_51433(field_22793, PmUi.trimW(text, bodyW), contentLeft, y, 0xA8B0C0, false)
    }

    /**
     * body adds the value field, n for sliders and b for the toggle, after tierId and key.
     */
    private fun send(key: String, body: (JsonObject) -> Unit) {
        PmClientState.send("set_buff", JsonObject().apply {
            addProperty("tierId", tier()?.id ?: tierId)
            addProperty("key", key)
            body(this)
        })
    }

    /**
     * The scroll extent is the total height of the rows from buildRows.
     */
    override fun contentHeight(): Int = rowListHeight()

    override fun drawBody(ctx: class_332, mx: Int, my: Int, dt: Float) = drawRowList(ctx, mx, my)

    /**
     * The back button width is the smaller of 90 and a third of panelW. With panelW at 420 that is
     * 90, placed 8 pixels from the right edge.
     */
    override fun drawFooter(ctx: class_332, mx: Int, my: Int) {
        val backW = 90.coerceAtMost(panelW / 3)
        val backX = panelX + panelW - backW - 8
        button(ctx, backX, footerY, backW, 18, mx, my, 0xAA22324E.toInt(), "Back") { back() }

        // The hint gets the space between the left margin and the button minus a 6-pixel gap, and
        // is drawn only when that space is at least 60 wide.
        val hx = panelX + 8; val hw = (backX - 6) - hx
        if (hw >= 60) ctx.method_51433(field_22793, PmUi.trimW("\u00a77\u0e1a\u0e31\u0e19\u0e17\u0e36\u0e01\u0e2d\u0e31\u0e15\u0e42\u0e19\u0e21\u0e31\u0e15\u0e34\u0e17\u0e38\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07\u0e17\u0e35\u0e48\u0e41\u0e01\u0e49", hw), hx, PmUi.centerY(footerY, 18), 0xA8B0C0, false)
    }

    /**
     * The vertical wheel amount v is forwarded to rowSmooth and the horizontal one is ignored.
     * Returning true marks every scroll as handled.
     */
    override fun method_25401(mx: Double, my: Double, h: Double, v: Double): Boolean {
        rowSmooth.wheel(v); return true
    }

    private companion object {
        /** Width of the currency label column in front of the picker. */
        const val CURRENCY_LABEL_W = 62
        /** Upper bound for the daily money amount. */
        const val MAX_DAILY = 1_000_000.0
    }
}
