/*
 * Tracks one anti-addiction play session. Login success or resetData stores a new
 * AntiAddictionOnline in current. Then each doRecording call refreshes it by an interval and
 * checks leftActiveTimeDuration, reporting an event, showing a prompt and logging activity when a
 * threshold is reached. doLogActive sends the current record to the UDP service and takes the
 * reply if it describes a different record. Two flags keep each prompt from showing again on every
 * tick, and resetStatus clears them.
 */
package games.damo.gamekit

import games.damo.gamekit.entities.ActionType
import games.damo.gamekit.entities.AntiAddiction
import games.damo.gamekit.entities.AntiAddictionConfig
import games.damo.gamekit.entities.AntiAddictionOnline
import games.damo.gamekit.entities.InChargeBy
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.manager.ServiceManager
import games.damo.gamekit.prompt.PromptManager
import games.damo.gamekit.reasons.MaxTimeAntiAddictionReason
import games.damo.gamekit.reasons.WillReachMaxTimeAntiAddictionReason

object AntiAddictionListener {

    /**
     * Only checkDataOnLoginSuccess and resetData assign this; isInvalid checks isInitialized
     * first, so the other methods never read it uninitialized.
     */
    lateinit var current: AntiAddictionOnline

    internal var hasShowReachMaxLimit = false

    private var hasShowWillReachMaxLimit = false

    /**
     * While false, isInvalid returns true, so doRecording and doLogActive do nothing.
     */
    var isAlive = true

    private val config: AntiAddictionConfig?
        get() = Globals.remoteGameConfig?.antiAddictionConfig

    /**
     * True if any single condition holds; a null config counts as unavailable, and a negative
     * remaining time stops all recording.
     */
    private fun isInvalid() = !this::current.isInitialized
            || current.antiAddiction == null
            || !isAlive
            || current.antiAddiction!!.leftActiveTimeDuration < 0
            || this.config?.isAvailable != true

    fun checkDataOnLoginSuccess(antiAddiction: AntiAddiction?) {
        // When config is null or unavailable, current and isAlive are left as they were.
        if (this.config?.isAvailable == true) {
            this.isAlive = true
            val onLine = AntiAddictionOnline()
            onLine.antiAddiction = antiAddiction
            this.current = onLine
        }
    }

    fun resetStatus() {
        this.isAlive = true
        this.hasShowWillReachMaxLimit = false
        this.hasShowReachMaxLimit = false
    }

    fun resetData(antiAddiction: AntiAddiction) {
        this.resetStatus()

        // Throws if there is no current player.
        Globals.currentPlayer!!.antiAddiction = antiAddiction

        val onLine = AntiAddictionOnline()
        onLine.antiAddiction = antiAddiction
        this.current = onLine
    }

    fun doRecording(interval: Int = 10) {
        if (this.isInvalid()) return

        current.refresh(interval)

        // At most one branch runs per call. For example, remaining 0 takes the first branch once,
        // and remaining 60 with preForceNotice 300 takes the second once; remaining 0 after the
        // first flag is set matches neither branch.
        current.antiAddiction?.also() { antiAddiction ->
            when {

                // 时间达到限制
                !this.hasShowReachMaxLimit && antiAddiction.leftActiveTimeDuration <= 0 -> {
                    this.hasShowReachMaxLimit = true
                    // Only identified players get the report and prompt, but the flag is set and
                    // activity is logged either way.
                    if (antiAddiction.isSocialIdentified) {
                        ServiceManager.udpService
                            .reportAntiAddictionOfflineEvent(ActionType.IMMEDIATELY, InChargeBy.SDK)
                        PromptManager.promptAntiAddiction(MaxTimeAntiAddictionReason())
                            .eventually {
                                // Clearing the flag when the prompt settles lets it show again on
                                // a later tick if time is still used up.
                                hasShowReachMaxLimit = false
                            }
                    }
                    this.doLogActive()
                }

                // 即将达到限制
                !this.hasShowWillReachMaxLimit &&
                        antiAddiction.leftActiveTimeDuration > 0 &&
                        antiAddiction.leftActiveTimeDuration <= config!!.preForceNotice -> {
                    // This flag stays set until resetStatus, so the warning shows once per reset.
                    this.hasShowWillReachMaxLimit = true
                    if (antiAddiction.isSocialIdentified) {
                        ServiceManager.udpService
                            .reportAntiAddictionOfflineEvent(
                                ActionType.X_MIN_LATER,
                                InChargeBy.SDK
                            )

                        PromptManager.promptAntiAddiction(WillReachMaxTimeAntiAddictionReason())
                    }
                    this.doLogActive()
                }
            }
        }
    }

    fun doLogActive() {
        if (this.isInvalid()) return

        ServiceManager.udpService.logClientActive(this.current.antiAddiction!!)
            .then { antiAddiction ->
                if (
                    !(
                            AntiAddictionListener.current.antiAddiction!!.identifyId == antiAddiction.identifyId &&
                                    AntiAddictionListener.current.antiAddiction!!.launchTime == antiAddiction.launchTime
                            )
                ) {
                    AntiAddictionListener.current.antiAddiction = antiAddiction
                }
            }
    }
}
