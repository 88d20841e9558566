package games.damo.gamekit.globals

import games.damo.gamekit.MdataHost

object MdataURLUtil {

    fun getHost(): String {
        return if (Globals.isSandBox()) {
            "log-collector.example"
        } else MdataHost.host
    }

    fun getPath(): String {
        return if (Globals.isSandBox()) {
            "/api/v3.1/event/mdata-event-log"
        } else "/post.php"
    }
}
