package dev.talrovo.network

/**
 * 초대 패킷 레지스트리. 여러 번 불러도 한 번만 커스텀 페이로드를 등록한다.
 *
 *  - InActionPayload : 클라→서버, 액션+JSON
 *  - InDataPayload   : 서버→클라, 종류+JSON
 */
object InPackets {

    @Volatile
    private var done = false

    fun registerCommon() {
        // Not atomic: two threads passing this check together could both register.
        if (done) return
        done = true
        InActionPayload.register()
        InDataPayload.register()
    }
}
