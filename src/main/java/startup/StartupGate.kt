package startup

import app.ads3.AdConfigUtil

/**
 * Whether the app starts on its startup (pre-ad) screen: the status code is the server's launch
 * mode (3: the external pre-ad screen), and the gate counts as completed while a watched pre-ad is
 * within its cooldown.
 */
object StartupGate {
    class Status(val code: Int)

    @JvmStatic
    fun status(): Status = Status(AdConfigUtil.buildAdConfig().statusType)

    @JvmStatic
    fun isCompleted(): Boolean = AdConfigUtil.isPreAdActive()
}
