package dev.melrito.mail

/** The mail admin view (MailAdminPayload): the audit ledger, compose choices and the settings. */
data class AdminData(
    val audit: List<AdminMailView> = emptyList(),
    /** All audit entries on the server; [audit] may hold only the latest. */
    val auditTotal: Int = 0,
    val packs: List<MailPackInfo> = emptyList(),
    val players: List<MailPlayerInfo> = emptyList(),
    val currencies: List<CurrencyInfo> = emptyList(),
    val webSubject: String = "",
    val webBody: String = "",
    val overflowSubject: String = "",
    val overflowBody: String = "",
    val newMailMessage: String = "",
    val claimAllHeader: String = "",
    val claimItemLine: String = "",
    val claimCurrencyLine: String = "",
    val playerMailDays: Int = 7,
    val auditRetentionDays: Int = 30,
)
