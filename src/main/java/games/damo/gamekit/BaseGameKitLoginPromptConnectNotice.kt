package games.damo.gamekit

import games.damo.gamekit.entities.Player
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.mp.getTimestamp

internal class BaseGameKitLoginPromptConnectNotice(
    private val gameKit: BaseGameKit,
) : (Player) -> Unit {
    override fun invoke(player: Player) {
        if (!player.promptConnectAccount) {
            return
        }
        val lastPromptTime = Globals.persistent.get("last_login_time_for_device")
        if (lastPromptTime.isEmpty() || (getTimestamp() - lastPromptTime.toInt()) > 7L * 24 * 3600) {
            gameKit.engine.showConnectNoticeView()
                .eventually {
                    val now = getTimestamp()
                    Globals.persistent.set("last_login_time_for_device", now.toString())
                }
        }
    }
}
