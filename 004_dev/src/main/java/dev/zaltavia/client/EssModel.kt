package dev.zaltavia.client

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Client-side Gson mirror of the essentials config. Unknown/omitted JSON falls
 * back to these defaults via null-guards in [load].
 */
@Environment(EnvType.CLIENT)
object EssModel {

    private val gson = Gson()

    var config: MConfig = MConfig()
        private set

    // Gacha refs, kept outside [config]. Hydrated ONLY by [loadExtras] —
    // never by [toJson]/[load].
    var gachas: List<MGachaRef> = emptyList()
        private set

    // Server-clock anchor: the server's seconds-of-day at the moment the
    // config was opened, and the local wall-clock (ms) at that same moment.
    // [serverSecondsNow] extrapolates the live server time from these + the
    // local clock. See [load].
    private var serverSecondsAtOpen = 0
    private var localMillisAtOpen = 0L

    /**
     * Hydrate ONLY [gachas] from an extras payload JSON; [config] is left
     * untouched. A payload without a `gachas` array keeps the current list.
     */
    fun loadExtras(json: String) {
        gachas = try {
            val o = JsonParser.parseString(json).asJsonObject
            // A payload with no `gachas` key returns from loadExtras before the assignment, so the
            // current list stays; a malformed payload falls to the catch and clears it.
            val arr = o.getAsJsonArray("gachas") ?: return
            // Gson can yield null for a JSON null array; that case becomes an empty list rather
            // than a null in a non-null property.
            gson.fromJson<List<MGachaRef>>(arr, object : TypeToken<List<MGachaRef>>() {}.type) ?: emptyList()
        } catch (_: Exception) {
            emptyList()
        }
    }

    fun load(json: String, serverSeconds: Int) {
        config = try {
            // Gson returns null for an empty or "null" document, and any parse error lands in the
            // catch, so [config] always ends up a fresh or parsed MConfig.
            gson.fromJson(json, MConfig::class.java) ?: MConfig()
        } catch (_: Exception) {
            MConfig()
        }

        // Normalise anything the file omitted so the UI never NPEs.
        if (config.chat == null) config.chat = MChat()
        // From here on every nested block is filled in place, so the UI can use `!!` on these
        // fields after any load.
        config.chat!!.let {
            if (it.format == null) it.format = "{prefix} {name} §7» {message}"
            if (it.messageColor == null) it.messageColor = "§f"
            if (it.nameColor == null) it.nameColor = "prefix-main"
        }
        if (config.showcase == null) config.showcase = MShowcase()
        if (config.whisper == null) config.whisper = MWhisper()
        if (config.mention == null) config.mention = MMention()
        if (config.staff == null) config.staff = MStaff()
        if (config.announce == null) config.announce = MAnnounce()
        config.announce!!.let { a ->
            if (a.schedules == null) a.schedules = mutableListOf()
            if (a.categories == null) a.categories = mutableListOf()
            if (a.dimensionNames == null) a.dimensionNames = mutableMapOf()
            a.schedules!!.forEach { s -> if (s.messages == null) s.messages = mutableListOf() }
        }
        // Event Timer. Strings the file omitted fall back to the DEFAULT's
        // value so an edit never NPEs.
        if (config.timer == null) config.timer = MTimer()
        config.timer!!.let { t ->
            val d = MTimer()
            if (t.barFormat == null) t.barFormat = d.barFormat
            if (t.barColor == null) t.barColor = d.barColor
            if (t.barStyle == null) t.barStyle = d.barStyle
            // warnAt falls back to an empty list, not the default's list, so a file that omits it
            // gets no warnings.
            if (t.warnAt == null) t.warnAt = mutableListOf()
            if (t.warnMessage == null) t.warnMessage = d.warnMessage
            if (t.warnSound == null) t.warnSound = d.warnSound
            if (t.endMessage == null) t.endMessage = d.endMessage
            if (t.endTitle == null) t.endTitle = d.endTitle
            if (t.endSubtitle == null) t.endSubtitle = d.endSubtitle
            if (t.endSound == null) t.endSound = d.endSound
            if (t.lastName == null) t.lastName = ""
            if (t.lastCommand == null) t.lastCommand = ""
        }
        // Battle Timer.
        if (config.battleTimer == null) config.battleTimer = MBattleTimer()
        config.battleTimer!!.let { b ->
            val d = MBattleTimer()
            if (b.barFormat == null) b.barFormat = d.barFormat
            if (b.urgentFormat == null) b.urgentFormat = d.urgentFormat
            if (b.warnAt == null) b.warnAt = mutableListOf()
            if (b.warnSound == null) b.warnSound = d.warnSound
            if (b.timeoutMessage == null) b.timeoutMessage = ""
            if (b.timeoutSound == null) b.timeoutSound = ""
        }
        // Webhook: build the nested graph and normalise the mutable
        // collections / strings the file omitted.
        if (config.webhook == null) config.webhook = MWebhook()
        config.webhook!!.let { wh ->
            if (wh.sprite == null) wh.sprite = MSprite()
            if (wh.drops == null) wh.drops = MDropFeed()
            if (wh.gts == null) wh.gts = MGtsFeed()
            if (wh.spawns == null) wh.spawns = MSpawnFeed()
            val drops = wh.drops!!
            val gts = wh.gts!!
            val spawns = wh.spawns!!
            if (drops.target == null) drops.target = MWebhookTarget()
            if (gts.target == null) gts.target = MWebhookTarget()
            if (spawns.target == null) spawns.target = MWebhookTarget()
            if (drops.bannerTiers == null) drops.bannerTiers = mutableListOf()
            if (drops.gachaMutedIds == null) drops.gachaMutedIds = mutableListOf()
            // All three feed targets share one normalisation; each was created above if missing,
            // so the `!!` calls cannot fail.
            listOf(drops.target!!, gts.target!!, spawns.target!!).forEach { t ->
                if (t.url == null) t.url = ""
                if (t.username == null) t.username = ""
                if (t.avatarUrl == null) t.avatarUrl = ""
            }
            val sprite = wh.sprite!!
            if (sprite.urlTemplate == null) sprite.urlTemplate = ""
            if (sprite.fallbackTemplate == null) sprite.fallbackTemplate = ""
        }
        // Repair NPC — strings/collections the file omitted fall back to the
        // DEFAULT's value so an edit never NPEs.
        if (config.repair == null) config.repair = MRepair()
        config.repair!!.let { rp ->
            val d = MRepair()
            if (rp.tiers == null) rp.tiers = mutableListOf()
            if (rp.blockedItems == null) rp.blockedItems = mutableListOf()
            // Each existing tier is patched individually because a tier object parsed from JSON
            // can still lack its permission string.
            rp.tiers!!.forEach { t -> if (t.permission == null) t.permission = "" }
            if (rp.sound == null) rp.sound = d.sound
            if (rp.msgRepaired == null) rp.msgRepaired = d.msgRepaired
            if (rp.msgRepairedAll == null) rp.msgRepairedAll = d.msgRepairedAll
            if (rp.msgNoMoney == null) rp.msgNoMoney = d.msgNoMoney
            if (rp.msgNothing == null) rp.msgNothing = d.msgNothing
            if (rp.msgNotRepairable == null) rp.msgNotRepairable = d.msgNotRepairable
            if (rp.msgNotDamaged == null) rp.msgNotDamaged = d.msgNotDamaged
            if (rp.msgTooFar == null) rp.msgTooFar = d.msgTooFar
            if (rp.msgDisabled == null) rp.msgDisabled = d.msgDisabled
            if (rp.forceMsgDone == null) rp.forceMsgDone = d.forceMsgDone
            if (rp.forceMsgWait == null) rp.forceMsgWait = d.forceMsgWait
            if (rp.forceMsgEmpty == null) rp.forceMsgEmpty = d.forceMsgEmpty
        }
        // TM Uses.
        if (config.tm == null) config.tm = MTm()
        // Anchor the server clock to NOW so [serverSecondsNow] can extrapolate
        // from the local clock's DELTA since open; the two clocks never need
        // to agree.
        serverSecondsAtOpen = serverSeconds
        // Taken after the config is parsed, so the parse time does not count as elapsed server
        // time.
        localMillisAtOpen = System.currentTimeMillis()
    }

    fun toJson(): String = gson.toJson(config)

    /** Current server seconds-of-day, extrapolated from the open anchor by
     *  the local clock's elapsed seconds and wrapped at 86400. */
    fun serverSecondsNow(): Int {
        // Integer division drops the sub-second part; a local clock moved backwards makes elapsed
        // negative.
        val elapsed = ((System.currentTimeMillis() - localMillisAtOpen) / 1000L).toInt()
        // Wraps past midnight, e.g. anchor 86390 plus 15 s elapsed gives 5. A negative elapsed
        // larger than the anchor gives a negative result, since % keeps the sign.
        return (serverSecondsAtOpen + elapsed) % 86400
    }

    /** Seconds until a schedule whose step is [intervalMinutes] next fires,
     *  at multiples of that step (an interval below 1 counts as 1 minute).
     *  Never negative. */
    fun secondsUntilNextFire(intervalMinutes: Int): Int {
        // An interval of 0 or less is treated as 1 minute, which also keeps the division below
        // from dividing by zero.
        val step = intervalMinutes.coerceAtLeast(1) * 60
        val now = serverSecondsNow()
        // Next step boundary strictly after now: with step 900 and now 1000, next is 1800, so 800
        // seconds remain. Exactly on a boundary, it waits a full step.
        val next = ((now / step) + 1) * step
        return (next - now).coerceAtLeast(0)
    }
}
