/*
 * Turns failure reasons posted to one shared hub into prompts, log lines and session recovery.
 * Each listen method adds one more handler to the same hub, so calling a method twice makes its
 * prompts appear twice per event. Every handler sees every event and ignores reasons it does not
 * match. The device handler covers network, response and block errors. The player handler covers
 * bans and expired tokens. The anti-addiction handler covers play limits.
 */
package games.damo.gamekit.manager

import games.damo.gamekit.AntiAddictionListener
import games.damo.gamekit.globals.Globals
import games.damo.gamekit.logging.merror
import games.damo.gamekit.prompt.PromptManager
import games.damo.gamekit.reasons.AgeAntiAddictionReason
import games.damo.gamekit.reasons.BadResponseReason
import games.damo.gamekit.reasons.DeviceAntiAddictionReason
import games.damo.gamekit.reasons.DeviceBlockReason
import games.damo.gamekit.reasons.IPBlockReason
import games.damo.gamekit.reasons.MaxTimeAntiAddictionReason
import games.damo.gamekit.reasons.NetworkErrorReason
import games.damo.gamekit.reasons.NoResponseReason
import games.damo.gamekit.reasons.PlayerBlockReason
import games.damo.gamekit.reasons.PlayerTokenInvalidReason
import games.damo.gamekit.reasons.RefreshTokenInvalidReason
import games.damo.gamekit.reasons.TimePeriodAntiAddictionReason

object ReasonListener {

    val event = ReasonEventHub<ReasonEvent>()

    fun listenDeviceStatus() {
        event.add { reasonEvent ->
            when (reasonEvent.reason) {
                is NetworkErrorReason -> {
                    // Only network errors prompt the user, while no-response and bad-response
                    // reasons are just logged.
                    PromptManager.promptNetworkError()
                }
                is NoResponseReason -> {
                    merror(reasonEvent.reason.message ?: "")
                }
                is BadResponseReason -> {
                    merror(reasonEvent.reason.message ?: "")
                }
                is DeviceBlockReason -> {
                    PromptManager.promptDeviceBlock(reasonEvent.reason.token)
                }
                is IPBlockReason -> {
                    PromptManager.promptIPBlock(reasonEvent.reason.token)
                }
            }
        }
    }

    fun listenPlayerStatus() {
        event.add { reasonEvent ->
            when (reasonEvent.reason) {
                is PlayerBlockReason -> {
                    PromptManager.promptPlayerBlock(reasonEvent.reason.token)
                }
                is PlayerTokenInvalidReason,
                is RefreshTokenInvalidReason -> {
                    // Token errors with no current player are ignored, and return@add leaves only
                    // this handler.
                    Globals.currentPlayer ?: return@add
                    PromptManager.promptPlayerTokenExpired()
                        .then {
                            // This runs after the expiry prompt's promise resolves; the flag is
                            // true only for RefreshTokenInvalidReason.
                            Globals.clearPlayerWhenTokenInvalid(reasonEvent.reason is RefreshTokenInvalidReason)
                            // The old player is cleared before expressLogin starts, so a failed
                            // login leaves no current player.
                            ServiceManager.loginService.expressLogin().then { player ->
                                // the new session becomes the current one, and the next start's (as BaseGameKit does)
                                Globals.currentPlayer = player
                                Globals.persistent.set("token_data", player.tokenData.toString())
                            }
                        }
                }
            }
        }
    }

    fun listenAntiAddiction() {
        event.add { reasonEvent ->
            when (reasonEvent.reason) {
                is AgeAntiAddictionReason,
                is MaxTimeAntiAddictionReason -> {
                    PromptManager.promptAntiAddiction(reasonEvent.reason)
                    // Age and max-time limits also set AntiAddictionListener.isAlive to false,
                    // while time-period and device limits only prompt.
                    AntiAddictionListener.isAlive = false
                }
                is TimePeriodAntiAddictionReason,
                is DeviceAntiAddictionReason -> {
                    PromptManager.promptAntiAddiction(reasonEvent.reason)
                }
            }
        }
    }
}
