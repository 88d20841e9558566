package games.damo.gamekit.globals

/**
 * The backend's hosts and API paths. Every host is the JVM system property `gamekit.server` ("host:port"), read when
 * used, which runs and tests point at the server; the API host takes no scheme (requests add https), the web-page hosts
 * take "https://". The web-page paths end with "?", as the page URLs append their query to them.
 */
class EnvironmentVariables {
    val udpHost: String get() = server
    val udpApiRootPath = ""

    val payApiPlaceOrder = "/payment/place-order"
    /** Followed by the channel (e.g. "google"); alone in the sandbox. */
    val payApiOrderVerify = "/payment/verify/"
    val payApiOrderStatus = "/payment/order-status"
    val payApiHistoryOrders = "/payment/history-orders"
    val payApiOrderUSDCost = "/payment/order-usd-cost"
    val payApiPackageList = "/payment/packages"
    val payApiReportIssueOrder = "/payment/report-issue-order"
    val payExchangeRate = "/payment/exchange-rate"
    val payApiSignSalt: String get() = System.getProperty("gamekit.paySignSalt", "")

    val customerHost: String get() = "https://$server"
    val customerSupport = "/customer/support?"
    val feedback = "/customer/feedback?"
    val playerHost: String get() = "https://$server"
    val userCenter = "/player/center?"
    val forgotPassword = "/player/forgot-password?"
    val surveyHost: String get() = "https://$server"
    val surveyPath = "/survey?"
    val repayHost: String get() = "https://$server"
    val repayPath = "/payment/repay?"
    val webPayHost: String get() = "https://$server"
    val webPayPath = "/payment/web-pay?"
    /** Facebook's Graph API and VK's API, for the friends calls (no scheme, as udpHost); the setting, where given, points them. */
    val facebookGraphHost: String get() = System.getProperty("gamekit.server", "graph.facebook.com")
    val vkApiHost: String get() = System.getProperty("gamekit.server", "api.vk.com")

    companion object {
        val INSTANCE = EnvironmentVariables()

        /** The server's "host:port", from the system property `gamekit.server` (unset: "", so requests fail as network errors). */
        val server: String
            get() = System.getProperty("gamekit.server", "")
    }
}
