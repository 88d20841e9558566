/*
 * Picks the event-log endpoint: sandbox uses the gamekit.server system property and a sandbox
 * path, otherwise MdataHost.host.
 */
package games.damo.gamekit.globals

import games.damo.gamekit.MdataHost

object MdataURLUtil {

    val host: String get() {
        return if (Globals.isSandBox()) {
            System.getProperty("gamekit.server", "log-collector.example")
        } else MdataHost.host
    }

    val path: String get() {
        return if (Globals.isSandBox()) {
            "/api/v3.1/event/mdata-event-log"
        } else "/post.php"
    }
}
