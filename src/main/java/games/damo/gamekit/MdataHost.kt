package games.damo.gamekit

import games.damo.gamekit.globals.EnvironmentVariables

/** The Mdata event collector's host ("host:port"), from the `gamekit.server` setting. */
object MdataHost {
    val host: String
        get() = EnvironmentVariables.server
}
