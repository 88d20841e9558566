package games.damo.gamekit.entities

import games.damo.gamekit.globals.Language

/** What the game sets at start: sandbox or production, the language, and whether sandbox logs are collected. */
class LocalGameConfig(val isSandbox: Boolean, val lang: Language) {
    var enableSandboxLogCollect: Boolean? = null
}
