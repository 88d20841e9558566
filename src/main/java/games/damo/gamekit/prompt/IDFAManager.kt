/*
 * Decides whether and when to show a tracking-permission prompt, using the remote config, the
 * client OS version and a prompt history kept in Globals.persistent under GAMEKIT_IDFA_INFO.
 * presentCustomize runs three stages in order: first, second and third. Each stage reloads the
 * stored record and runs its block only for an exact prompt count and a minimum time since the
 * last prompt. waitForNext bumps that count and stamps the time, which moves the schedule on to
 * the next stage.
 */
package games.damo.gamekit.prompt

import games.damo.gamekit.GameKitEngineInterface
import games.damo.gamekit.entities.IDFAConfig
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.mp.timestamp
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

class IDFAManager : IDFAControl {
    private var engine: GameKitEngineInterface? = null
    private var presented: Boolean = false
    /**
     * Read once when the object is built, so remoteGameConfig must be non-null by then or the !!
     * throws a NullPointerException.
     */
    private var config: IDFAConfig = Globals.remoteGameConfig!!.idfaConfig

    private val enable: Boolean
        get() {
            // Unlike config, this flag is read again on every access, so later changes to
            // remoteGameConfig are seen here.
            return Globals.remoteGameConfig!!.idfaAllowed
        }

    override fun requestIDFA() {
        if (enable) {
            if (!presented) {
                // Only the major version is compared: "14.2" gives 14 and passes. A version that
                // doesn't parse, such as "beta", becomes 0 and fails.
                if ((Globals.clientInfo.osVersion.substringBefore(".").toIntOrNull() ?: 0) >= 14) {
                    when (config.type) {
                        IDFAConfig.Type.SYSTEM -> {
                        }
                        IDFAConfig.Type.CUSTOMIZE -> {
                        }
                    }
                }
            }
        }
    }

    fun showCustomize(): PromiseInterface<Unit> {
        return Promise.resolvedPromise(Unit)
    }

    override fun requestTracking() {
    }

    fun presentSystem() {
        if (config.mode == IDFAConfig.Mode.CP) {
            requestTracking()
        } else {
            val player = Globals.currentPlayer
            if (player != null) {
                when (config.odds) {
                    IDFAConfig.Odds.AFTER_LOGIN -> {

                    }
                    IDFAConfig.Odds.AFTER_CREATE_ROLE -> {
                        Globals.currentGameRole
                    }
                }
            }
        }
    }

    fun presentCustomize() {
        // Only a stored count of 0 gets here. In CP mode this stage doesn't check for a player;
        // otherwise it needs a player id, and a role id too under AFTER_CREATE_ROLE.
        first {
            if (config.mode == IDFAConfig.Mode.CP) {
                showCustomize().otherwise {
                    waitForNext()
                }
            }
            else {
                if (Globals.currentPlayerId.isNotEmpty()) {
                    when (config.odds) {
                        IDFAConfig.Odds.AFTER_LOGIN -> {
                            showCustomize().otherwise {
                                waitForNext()
                            }
                        }
                        IDFAConfig.Odds.AFTER_CREATE_ROLE -> {
                            if (Globals.currentRoleId.isNotEmpty()) {
                                showCustomize().otherwise {
                                    waitForNext()
                                }
                            }
                        }
                    }
                }
            }
        }
        // Each stage checks an exact count, so a recorded prompt moves the schedule forward by one
        // step.
        second {
            if (Globals.currentPlayerId.isNotEmpty()) {
                showCustomize().otherwise {
                    waitForNext()
                }
            }
        }
        // After this stage records its prompt the count is 3, and no stage matches any more.
        third {
            if (Globals.currentPlayerId.isNotEmpty()) {
                requestTracking()
                waitForNext()
            }
        }
    }

    // Records one more shown prompt and the time it was shown.
    internal fun waitForNext() {
        val info = IDFAInfo(Globals.persistent.get(GAMEKIT_IDFA_INFO))
        info.number = info.number + 1
        info.time = timestamp
        info.save()
    }

    // Runs the block when no prompt has been recorded yet.
    fun first(block: () -> Unit) {
        val info: IDFAInfo = IDFAInfo(Globals.persistent.get(GAMEKIT_IDFA_INFO))
        if ((info.number == 0)) {
            block()
        }
    }

    // Runs the block at least three days after the first recorded prompt.
    private fun second(block: () -> Unit) {
        val info: IDFAInfo = IDFAInfo(Globals.persistent.get(GAMEKIT_IDFA_INFO))
        // 3*24*60*60 = 259200 timestamp units, measured from the last time waitForNext stamped.
        if (timestamp - info.time >= 3 * 24 * 60 * 60 && info.number == 1) {
            block()
        }
    }

    // Runs the block at least seven days after the second recorded prompt.
    private fun third(block: () -> Unit) {
        val info: IDFAInfo = IDFAInfo(Globals.persistent.get(GAMEKIT_IDFA_INFO))
        // 7*24*60*60 = 604800 timestamp units, and only when the count is exactly 2.
        if (timestamp - info.time >= 7 * 24 * 60 * 60 && info.number == 2) {
            block()
        }
    }
}
