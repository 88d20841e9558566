/*
 * Routes login, block, anti-addiction, real-name and IDFA prompts to the engine held in
 * gameEngine. Most prompts are wrapped as tasks and handed to one shared PromptTaskQueue with a
 * level. Login views and ordinary dialogs use INTERACTION, while block, anti-addiction and IDFA
 * prompts use FORCED. Each queued method returns the promise the queue gives back for the engine's
 * promise, so callers receive the player's answer. Guard methods reject early, without reaching
 * the engine, when their checks fail.
 */
package games.damo.gamekit.prompt

import games.damo.gamekit.AntiAddictionListener
import games.damo.gamekit.GameKitEngineInterface
import games.damo.gamekit.entities.IDFAConfig
import games.damo.gamekit.entities.LoginHistory
import games.damo.gamekit.entities.Player
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.mp.RunningPlatform
import games.damo.gamekit.mp.platform
import games.damo.gamekit.reasons.AgeAntiAddictionReason
import games.damo.gamekit.reasons.MaxTimeAntiAddictionReason
import games.damo.gamekit.reasons.TimePeriodAntiAddictionReason
import games.damo.gamekit.reasons.UnRealNameVerificationReason
import games.damo.gamekit.reasons.WillReachMaxTimeAntiAddictionReason
import games.damo.gamekit.tasking.PromptTaskQueue
import games.damo.gamekit.tasking.SequentialTaskQueue
import games.damo.gamekit.utils.Promise
import games.damo.gamekit.utils.PromiseInterface

object PromptManager {
    /**
     * Must be assigned before any prompt method runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var gameEngine: GameKitEngineInterface
    private val promptTaskQueue = PromptTaskQueue()
    private val alertTaskQueue = SequentialTaskQueue()

    fun showQuickLoginView(): PromiseInterface<Player> {
        return promptView { gameEngine.showQuickLoginView() }
    }

    fun showLoginView(): PromiseInterface<Player> {
        return promptView { gameEngine.showLoginView() }
    }

    fun showLoginHistory(loginHistories: Array<LoginHistory>): PromiseInterface<Player> {
        return promptView { gameEngine.showLoginHistory(loginHistories) }
    }

    fun promptAutoLogin(loginHistory: LoginHistory): PromiseInterface<Player> {
        return promptView { gameEngine.promptAutoLogin(loginHistory) }
    }

    /**
     * Login views always enter the queue at INTERACTION level, and the engine's promise reaches
     * the caller through the queue.
     */
    private fun <T> promptView(task: () -> PromiseInterface<T>): PromiseInterface<T> {
        return promptTaskQueue.executeAsyncTask(PromptTaskQueue.TaskLevel.INTERACTION, task)
    }

    /**
     * This call is not queued: the engine is called at once and nothing is returned, so callers
     * cannot wait on it.
     */
    fun promptNetworkError() {
        gameEngine.promptNetworkError()
    }

    fun promptIPBlock(expToken: String): PromiseInterface<Unit> {
        return promptDialog(PromptTaskQueue.TaskLevel.FORCED) {
            gameEngine.promptIPBlock(expToken)
        }
    }

    fun promptPlayerBlock(expToken: String): PromiseInterface<Unit> {
        return promptDialog(PromptTaskQueue.TaskLevel.FORCED) {
            gameEngine.promptPlayerBlock(expToken)
        }
    }

    fun promptDeviceBlock(expToken: String): PromiseInterface<Unit> {
        return promptDialog(PromptTaskQueue.TaskLevel.FORCED) {
            gameEngine.promptDeviceBlock(expToken)
        }
    }

    private fun <T> promptAlert(task: () -> T) {
        promptTaskQueue.executeSyncTask(task)
    }

    fun promptPlayerTokenExpired(): PromiseInterface<Unit> {
        return promptDialog {
            gameEngine.promptPlayerTokenExpired()
        }
    }

    fun promptVerifyRealName(
        reason: Throwable = UnRealNameVerificationReason()
    ): PromiseInterface<Unit> {
        return promptDialog {
            // Recording runs in the then step, after the engine's real-name prompt resolves.
            gameEngine.promptVerifyRealName(reason).then {
                AntiAddictionListener.doRecording()
            }
        }
    }

    fun promptAntiAddiction(reason: Throwable): PromiseInterface<Unit> {
        // Only these four reason types reach the engine, as a FORCED dialog. Any other Throwable
        // is rejected at once without showing anything.
        return if (reason is AgeAntiAddictionReason
            || reason is MaxTimeAntiAddictionReason
            || reason is TimePeriodAntiAddictionReason
            || reason is WillReachMaxTimeAntiAddictionReason
        ) {
            promptDialog(PromptTaskQueue.TaskLevel.FORCED) {
                gameEngine.promptAntiAddiction(reason)
            }
        } else {
            Promise.rejectedPromise(Throwable(""))
        }
    }

    /**
     * The level defaults to INTERACTION; block, anti-addiction and IDFA callers pass FORCED.
     */
    private fun <T> promptDialog(
        level: PromptTaskQueue.TaskLevel = PromptTaskQueue.TaskLevel.INTERACTION,
        task: () -> PromiseInterface<T>
    ): PromiseInterface<T> {
        return promptTaskQueue.executeAsyncTask(level, task)
    }

    fun promptIDFA(odds: IDFAConfig.Odds): PromiseInterface<Unit> {
        // Checks run in order and the first failure rejects: JVM platform, then IDFA not allowed,
        // then a mode other than UDP, then an odds mismatch. remoteGameConfig must already be
        // loaded, since each !! throws if it is null.
        if (platform == RunningPlatform.JVM) {
            return Promise.rejectedPromise(Throwable("Not Allowed"))
        }
        if (!Globals.remoteGameConfig!!.idfaAllowed) {
            return Promise.rejectedPromise(Throwable("Not Allowed"))
        }
        if (Globals.remoteGameConfig!!.idfaConfig.mode != IDFAConfig.Mode.UDP) {
            return Promise.rejectedPromise(Throwable("mode error"))
        }
        if (odds != Globals.remoteGameConfig!!.idfaConfig.odds) {
            return Promise.rejectedPromise(Throwable("odds error"))
        }
        // OS versions below 14 resolve without showing the prompt
        return if ((Globals.clientInfo.osVersion.substringBefore(".").toIntOrNull() ?: 0) < 14) {
            Promise.resolvedPromise(Unit)
        } else {
            promptDialog(PromptTaskQueue.TaskLevel.FORCED) {
                gameEngine.promptIDFA()
            }
        }
    }
}
