package dev.dalvadex.network

/** Check-in state as seen by the client. */
data class ClientCheckinState(
    val isOp: Boolean = false,
    val hourly: ClientHourly = ClientHourly(),
    val daily: ClientDaily = ClientDaily(),
    val monthly: ClientMonthly = ClientMonthly(),
    val gate: ClientPlaytimeGate = ClientPlaytimeGate(),
    val adminConfigJson: String = ""
)
