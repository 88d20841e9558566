/*
 * Builds the web addresses the kit opens for customer service, feedback, account center, password
 * recovery, surveys, repayment and web payment by joining a host and path from the environment
 * variables with query parameters. Every property is a getter, so each read rebuilds the string
 * from the current player, role, language and settings in Globals. Most URLs add clientInfo and
 * then default. clientInfo begins without a separator, so the configured path must already end in
 * one.
 */
package games.damo.gamekit

import games.damo.gamekit.globals.Globals
import games.damo.gamekit.mp.RunningPlatform
import games.damo.gamekit.mp.deviceCountryCode
import games.damo.gamekit.mp.platform
import games.damo.gamekit.mp.urlEncode

internal class WebURLKit {
    /**
     * The numeric value is sent as the type query parameter by feedback.
     */
    internal enum class FeedbackType(val value: Int) {
        PLAYER_BLOCK(0),
        DEVICE_BLOCK(1),
        SUGGEST(2),
        IP_BLOCK(3),
    }

    companion object {
        /**
         * A missing player or role yields empty parameter values. The role name is URL-encoded
         * only when it is non-empty.
         */
        val customerServiceUrl: String
            get() = Globals.environmentVariables.customerHost + Globals.environmentVariables.customerSupport +
                    clientInfo + default + "&player_id=" +
                    (Globals.currentPlayer?.playerId ?: "") + "&player_token=" +
                    (Globals.currentPlayer?.playerToken ?: "") + "&server_id=" +
                    (Globals.currentGameRole?.serverID ?: "") + "&role_name=" +
                    (if (Globals.currentGameRole?.roleName.isNullOrEmpty()) "" else Globals.currentGameRole?.roleName?.urlEncode())

        /**
         * A null or empty token falls back to the stored player token, or to empty text. For
         * example, feedback(SUGGEST, null) ends with "&type=2&player_token=" followed by that
         * stored token.
         */
        fun feedback(type: FeedbackType, token: String?): String {
            var tk = token
            if (tk.isNullOrEmpty()) {
                tk = Globals.currentPlayer?.playerToken ?: ""
            }
            return feedbackUrl + "&type=" + type.value + "&player_token=" + tk
        }

        val accountInfoUrl: String
            get() = Globals.environmentVariables.playerHost + Globals.environmentVariables.userCenter +
                    clientInfo + default + "&player_id=" +
                    (Globals.currentPlayer?.playerId ?: "") + "&player_token=" +
                    (Globals.currentPlayer?.playerToken ?: "")

        val forgotPasswordUrl: String
            get() = Globals.environmentVariables.playerHost + Globals.environmentVariables.forgotPassword + clientInfo + default

        /**
         * Empty until the remote game config has been loaded.
         */
        val termsServiceUrl: String
            get() = Globals.remoteGameConfig?.userLicenceConfig ?: ""

        val privacyPolicyUrl: String
            get() = Globals.remoteGameConfig?.secureLicenceConfig ?: ""

        /**
         * The os parameter is "android" only on the JVM platform and "ios" on any other. The
         * client info map is appended as its URL-encoded toString.
         */
        val surveyUrl: String
            get() = Globals.environmentVariables.surveyHost + Globals.environmentVariables.surveyPath +
                    clientInfo + default +
                    "&gameCode=" + Globals.packageSetting["game_code"] + "&player-token=" +
                    (Globals.currentPlayer?.playerToken ?: "") + "&serverId=" +
                    (Globals.currentGameRole?.serverID ?: "") + "&role_id=" +
                    (Globals.currentGameRole?.roleID ?: "") + "&userRole=" +
                    (if (Globals.currentGameRole?.roleName.isNullOrEmpty()) "" else Globals.currentGameRole?.roleName?.urlEncode()) +
                    "&userRoleId=" + (Globals.currentGameRole?.roleID ?: "") + "&userRoleLevel=" +
                    (Globals.currentGameRole?.level ?: "") + "&os=" +
                    (if (platform === RunningPlatform.JVM) "android" else "ios") + "&client-info=" +
                    (Globals.clientInfo.toString().urlEncode())

        /**
         * The query starts without a separator, so repayPath must supply it.
         */
        val repaymentUrl: String
            get() = Globals.environmentVariables.repayHost + Globals.environmentVariables.repayPath +
                    "merchant_shop_code=" + Globals.packageSetting["game_code"] + "&user_id=" + (Globals.currentPlayer?.playerId ?: "")

        /**
         * The oid is appended as given, without encoding.
         */
        fun getWebPaymentUrl(oid: String): String =
            Globals.environmentVariables.webPayHost + Globals.environmentVariables.webPayPath + "oid=" + oid

        // Query parameters describing the client, taken from the engine's package settings
        private val clientInfo: String
            get() {
                // Because settings may be null, a missing map or key is concatenated as the text
                // "null". Only network_environment falls back to empty text.
                val settings = Globals.gameEngine?.packageSettings
                return "game_code=" + settings?.get("game_code") + "&platform=" +
                        settings?.get("os") + "&device_id=" +
                        settings?.get("deviceId") + "&phonebrand=" +
                        (settings?.get("device_model")?.run { urlEncode() }) + "&game_version=" +
                        settings?.get("client_version") + "&network_environment=" +
                        (settings?.get("network_environment") ?: "")
            }

        /**
         * Starts with "&" because it is always placed after clientInfo.
         */
        private val default: String
            get() = "&language=" + Globals.currentLanguage.lang + "&locale=" + deviceCountryCode()

        private val feedbackUrl: String
            get() = Globals.environmentVariables.customerHost + Globals.environmentVariables.feedback +
                    clientInfo + default
    }
}
