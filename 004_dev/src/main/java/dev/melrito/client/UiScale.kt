package dev.melrito.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_437

// 화면마다 필요한 px(need)와 실제 창(realW×realH)으로 축소 배율을 구해 화면별로 보관한다.
@Environment(EnvType.CLIENT)
object UiScale {

    /**
     * Minimum needed size in px; also the floor applied to sizes derived from fields.
     */
    const val DEFAULT_W = 440
    const val DEFAULT_H = 300

    // 배율 적용 대상 화면(정확한 클래스 이름). 값 null = 패널 크기를 필드에서 도출.
    private val OPT_IN: Map<String, IntArray?> = buildMap {
        // A null value means the panel size is derived from the screen's fields instead of a fixed
        // value.
        fun putNulls(vararg names: String) = names.forEach { put(it, null) }
        putNulls(
            // 레전더리 트레이드
            "dev.torvavex.client.LtBaseScreen",
            // AFK Zone
            "dev.pelvevia.client.AzBaseScreen",
            // 커스터마이즈 크래프팅
            "dev.zenvivik.client.CraftBaseScreen",
            // 프리미엄
            "dev.sybelor.client.PmBaseScreen",
            // 위키
            "dev.lorleza.client.WkBaseScreen",
            // 아이템 피커
            "dev.ixvonor.ui.HItemPickerScreen",
        )
        // 랭크전
        val rk = "dev.braralin.client.screens."
        putNulls(
            rk + "BanListScreen", rk + "BattleResultScreen", rk + "MatchHistoryScreen",
            rk + "MatchmakingScreen", rk + "RewardViewScreen", rk + "SeasonRewardClaimScreen",
            rk + "SelectBattleScreen", rk + "StartSelectPopup",
            rk + "admin.AdminScreen", rk + "admin.BanListAdminScreen",
            rk + "admin.BattleFieldScreen", rk + "admin.RewardAdminScreen",
            rk + "admin.SeasonAdminScreen", rk + "admin.SeasonHistoryAdminScreen",
            rk + "admin.SoundAdminScreen", rk + "admin.TierRewardAdminScreen",
            rk + "admin.RankAddPokemonScreen",
        )
        // 토너먼트
        val tn = "dev.gardaren.client.screens.Tournament"
        // Builds names like "…TournamentAdminScreen" from the prefix, the entry and the "Screen"
        // suffix.
        listOf("Admin", "Arena", "BanPick", "Ban", "BattleSelect", "Bracket", "Edit", "History",
            "ItemPick", "NameColor", "Participants", "Prep", "Reward", "Rules", "Settings", "StartSelect"
        ).forEach { put("$tn${it}Screen", null) }
        // 배틀 패스
        val bp = "dev.dralavex.client.screens."
        listOf("AdminAddQuest", "AdminHistory", "AdminMode", "AdminQuest", "AdminRandomQuest",
            "AdminSettings", "AdminXp", "BallPicker", "Players", "Quest", "RewardEdit", "RewardSetting"
        ).forEach { put("$bp${it}Screen", null) }
        // 출석 보상
        putNulls("dev.dalvadex.client.screens.AdminCheckinScreen",
            "dev.dalvadex.client.screens.TierRewardScreen")
        // 캐치 콤보 / 초대 / 데이케어 / GTS / 마켓플레이스
        putNulls(
            "dev.obdanix.client.AdminScreen",
            "dev.obdanix.client.ComboInviteScreen",
            "dev.obdanix.client.ConsentScreen",
            "dev.obdanix.client.PartyOffConfirmScreen",
            "dev.talrovo.client.InAdminScreen",
            "dev.talrovo.client.InPlayerDetailScreen",
            "dev.talrovo.client.InRewardEditScreen",
            "dev.melriria.client.AdminScreen",
            "dev.fenrelor.client.GtsAdminScreen",
            "dev.bravilio.client.MpHistoryScreen",
            "dev.bravilio.client.MpMenuScreen",
            "dev.bravilio.client.MpModelScreen",
            "dev.bravilio.client.MpSettingsScreen",
        )
        // 카지노
        putNulls("dev.galnonia.client.BaccaratScreen", "dev.galnonia.client.ModelPickScreen")
        // 가챠
        val ga = "dev.garbevan.client.screens."
        listOf("AddItem", "AddPokemon", "EntryEdit", "GachaEdit", "GachaMenu",
            "GachaSettings", "TextInput"
        ).forEach { put("$ga${it}Screen", null) }
        // 음악
        putNulls("dev.norrolia.client.MusicAdminScreen",
            "dev.norrolia.client.MusicPlaylistScreen")
        // NPC
        val np = "dev.dalvomex.client.Npc"
        listOf("Admin", "Choice", "Dialogue", "Edit", "ItemPick", "PartyPick", "PokemonPick",
            "Quest", "Tour", "TourStop", "TradeDeal", "TradeEdit"
        ).forEach { put("$np${it}Screen", null) }
        // 현상금 / 플레이타임 / 스트리머 / 방목지 / 월드퀘스트 / ItemsPack
        putNulls("dev.nordebex.client.screens.BountyAdminScreen",
            "dev.nordebex.client.screens.BountyAnnouncementScreen",
            "dev.nordebex.client.screens.BountyClaimLogScreen",
            "dev.nordebex.client.screens.BountyPokemonRewardScreen")
        putNulls("dev.zentavik.client.PlaytimeAdminScreen",
            "dev.zentavik.client.PtItemPickerScreen",
            "dev.zentavik.client.PtRewardEditScreen")
        putNulls("dev.zalmevex.client.StAdminScreen",
            "dev.zalmevex.client.StPlayerDetailScreen",
            "dev.zalmevex.client.StRewardScreen")
        putNulls("dev.fennoza.client.PastureAdminScreen",
            "dev.fennoza.client.WorkerJobsScreen")
        val wq = "dev.ixnedor.client.Wq"
        listOf("BossPick", "Config", "DonateEdit", "InvPick", "ItemPicker", "QuestEdit",
            "RewardSlot", "SpeciesEdit", "TypeEdit"
        ).forEach { put("$wq${it}Screen", null) }
        val ip = "dev.melrito.itemspack.client."
        listOf("AddCurrency", "AddItem", "AddPokemon", "CreateChoice", "EditPercent",
            "Edit", "Manager"
        ).forEach { put("$ip${it}Screen", null) }
    }

    // 명시 등록 외에 패키지 접두사로 자동 커버.
    private val OPT_IN_PREFIX = listOf(
        "dev.prilerio.", "dev.midarex.", "dev.solrovio.",
        "dev.quatero.", "dev.lorvovia.", "dev.lanvenix.",
        "dev.dalbetra.", "dev.bridenex.", "dev.melrito.mail.",
        "dev.melrito.playerwarp.",
        "dev.zaltavia.", "dev.jalnolia.", "dev.dravozo.",
        "dev.veltanix.", "dev.elvirix.",
    )

    // 접두사나 상속으로 걸려도 배율을 적용하지 않을 화면.
    private val EXCLUDE: Set<String> = setOf(
        "dev.melrito.playerwarp.client.PlayerWarpScreen",
        "dev.melrito.playerwarp.client.WarpConfirmScreen",
        "dev.melrito.playerwarp.client.WarpCreateScreen",
        "dev.melrito.playerwarp.client.WarpSettingsScreen",
        "dev.lanvenix.client.ShopScreen",
        "dev.melrito.mail.client.MailboxScreen",
    )

    // 정확한 이름으로 등록됐거나, 제외 목록에 없고 접두사가 맞으면 대상.
    private fun optedIn(name: String): Boolean =
        name in OPT_IN || (name !in EXCLUDE && OPT_IN_PREFIX.any { name.startsWith(it) })

    // opt-in 판정 캐시(클래스 단위). 슈퍼클래스 체인을 매번 다시 안 걷게.
    private val optInCache = HashMap<Class<*>, IntArray>()
    /**
     * Empty array used only as an identity marker; it is cached per class so the chain is walked
     * once even when nothing matches.
     */
    private val NONE = intArrayOf()  // 센티널: 체인에 opt-in 없음
    private val DEFAULT_MARK = intArrayOf(DEFAULT_W, DEFAULT_H)  // 필드 도출이 필요한 opt-in

    // 슈퍼클래스 체인에서 처음 opt-in 된 클래스의 값. 제외 클래스나 class_437 에 닿으면 NONE.
    private fun findOptIn(s: class_437): IntArray {
        var c: Class<*>? = s::class.java
        // The walk stops at class_437 itself, or at an excluded class, so a subclass of an
        // excluded screen is never scaled through a registered ancestor further up.
        while (c != null && c != class_437::class.java &&
            c.name !in EXCLUDE) {
            // A match returns that class's registered size; a null entry or a prefix-only match
            // returns DEFAULT_MARK, so needOf knows to read the panel fields instead of using the
            // value directly.
            if (optedIn(c.name)) return OPT_IN[c.name] ?: DEFAULT_MARK
            c = c.superclass
        }
        return NONE
    }

    // 패널 폭/높이를 읽을 후보 멤버 이름들(getX() 게터 또는 필드).
    // 못 찾으면 0 → 기본값.
    private val W_NAMES = listOf("panelW", "PANEL_W", "pw", "PW", "panelWidth", "W")
    /**
     * Same probing order as W_NAMES, applied to the height.
     */
    private val H_NAMES = listOf("panelH", "PANEL_H", "ph", "PH", "panelHeight", "H")

    // (클래스,이름목록) 단위 폭/높이 멤버 캐시: 같은 리플렉션 탐색을 반복하지 않게.
    private val sizeProbe = HashMap<Pair<Class<*>, List<String>>, java.lang.reflect.Member?>()

    /**
     * Weak keys let closed screens drop out without explicit removal.
     */
    private val factors = java.util.WeakHashMap<class_437, Float>()

    @JvmField
    var renderScale: Float = 1f

    private fun needOf(s: class_437): IntArray? {
        // 화면이 직접 필요 크기를 알려줌
        if (s is UiAutoScale) return intArrayOf(s.uiNeedW(), s.uiNeedH())
        // 클래스별 opt-in 판정(캐시)
        val hit = optInCache.getOrPut(s::class.java) { findOptIn(s) }
        // NONE is compared by identity, not by content, so it stays distinct from any registered
        // array.
        if (hit === NONE) return null
        // Identity comparison is required: a registered entry of 440×300 is a distinct array and
        // is used as-is, while only the shared DEFAULT_MARK instance triggers field reading.
        if (hit !== DEFAULT_MARK) return hit
        // 크기 미지정 opt-in: 패널 멤버를 읽어 여백 16 을 더하고, 기본 크기보다 작아지지 않게
        val w = readSize(s, W_NAMES); val h = readSize(s, H_NAMES)
        // A panel of 500×200 gives 516×300: 16 is added to each found size, then each side is held
        // to at least 440×300. A missing or zero member falls back to the default.
        return intArrayOf(maxOf(DEFAULT_W, if (w > 0) w + 16 else 0),
            maxOf(DEFAULT_H, if (h > 0) h + 16 else 0))
    }

    // 인스턴스 멤버(getPanelW()/panelW 필드)를 리플렉션으로 Int 읽음. 없으면 0.
    private fun readSize(s: class_437, names: List<String>): Int {
        // A null result is cached too, so a class with no matching member is not searched again;
        // it then reads as 0.
        val member = sizeProbe.getOrPut(s::class.java to names) { findMember(s::class.java, names) } ?: return 0
        return try {
            when (member) {
                is java.lang.reflect.Method -> member.invoke(s) as? Int ?: 0
                is java.lang.reflect.Field -> (if (java.lang.reflect.Modifier.isStatic(member.modifiers))
                    member.get(null) else member.get(s)) as? Int ?: 0
                else -> 0
            }
        } catch (_: Throwable) { 0 }
    }

    // 클래스 체인(직접 선언, class_437 전까지)에서 폭/높이용 멤버(Int 게터, 없으면 Int 필드)를 찾음.
    private fun findMember(cls: Class<*>, names: List<String>): java.lang.reflect.Member? {
        // Names are tried in list order and each one is checked across the whole chain, so an
        // earlier name in a superclass beats a later name in the subclass.
        for (n in names) {
            var c: Class<*>? = cls
            while (c != null && c != class_437::class.java) {
                val getter = "get" + n.replaceFirstChar { it.uppercase() }
                // A zero-argument int getter is preferred over a field of the same name in the
                // same class.
                c.declaredMethods.firstOrNull {
                    it.name == getter && it.parameterCount == 0 && it.returnType == Int::class.javaPrimitiveType
                }?.also { runCatching { it.isAccessible = true }; return it }
                c.declaredFields.firstOrNull {
                    it.name == n && it.type == Int::class.javaPrimitiveType
                }?.also { runCatching { it.isAccessible = true }; return it }
                c = c.superclass
            }
        }
        return null
    }

    // 화면에 저장된 배율. 없으면 1.
    @JvmStatic
    fun factor(s: class_437?): Float = if (s == null) 1f else factors[s] ?: 1f

    @JvmStatic
    fun remeasure(s: class_437, realW: Int, realH: Int): Boolean {
        // Only screens that already have a stored factor are checked; otherwise false, so an
        // unmeasured screen never reports a change.
        val before = factors[s] ?: return false
        val need = runCatching { needOf(s) }.getOrNull() ?: return false
        // True only when the freshly computed factor differs from the stored one; the stored value
        // is not updated here.
        return GameUi.fitScale(realW, realH, need[0], need[1]) != before
    }

    // 실제 창 크기(realW×realH)와 필요 크기(need)로 배율을 계산해 화면별로 저장.
    @JvmStatic
    fun compute(s: class_437, realW: Int, realH: Int): Float {
        // A screen with no need, or one whose lookup throws, gets 1 and no entry is stored, so
        // factor() also returns 1 for it.
        val need = runCatching { needOf(s) }.getOrNull() ?: return 1f
        val f = GameUi.fitScale(realW, realH, need[0], need[1])
        factors[s] = f
        return f
    }
}
