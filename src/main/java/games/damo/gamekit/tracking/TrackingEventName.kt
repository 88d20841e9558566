/*
 * Collects the string names under which tracking events and related actions are logged, grouped by
 * SDK lifecycle, af_-prefixed events, ad revenue, orders, sandbox calls, play sessions and IDFA
 * authorization. The SDK_INIT_* names drive the start-up timing in SdkTrackingHelper, and
 * SDK_LOGIN, SDK_UPDATE_ROLE, SDK_LEVEL_UP and SDK_VIP_LEVEL_UP are emitted by
 * RoleUpdateEventListener.
 */
package games.damo.gamekit.tracking

/**
 * Every member is const val, so its value is inlined into calling code at compile time, and code
 * compiled against it must be recompiled to see a change.
 */
object TrackingEventName {
    const val SDK_ENTER_BG = "sdk_enter_bg"
    const val SDK_SCENE = "sdk_scene"
    const val SDK_LOGIN = "sdk_login"
    const val SDK_INIT_STARTED = "sdk_init_started"
    const val SDK_INIT_SKIP_SILENT_LOGGED_IN = "sdk_init_skip_silent_logged_in"
    const val SDK_INIT_SILENT_LOGGED_IN = "sdk_init_silent_logged_in"
    const val SDK_INIT_REMOTE_CONFIG_FETCHED = "sdk_init_remote_config_fetched"
    const val SDK_INIT_DONE = "sdk_init_done"
    const val SDK_CONNECT = "sdk_connect"
    const val SDK_NEW_USER = "sdk_new_user"
    const val SDK_RESTORE = "sdk_restore"
    const val SDK_UPDATE_ROLE = "sdk_update_role"
    const val SDK_LEVEL_UP = "sdk_level_up"
    const val SDK_VIP_LEVEL_UP = "sdk_vip_level_up"
    const val SDK_LOG_DEVICE = "sdk_log_device"
    const val SDK_UPDATE_CHANNEL = "sdk_update_channel"
    /**
     * The value is "network_ping", without the sdk_ prefix that the constant name suggests, so
     * match on the value, not the name.
     */
    const val SDK_NETWORK_PING = "network_ping"
    const val SDK_NETWORK_TRACEROUTE = "sdk_traceroute"
    /**
     * These two names carry the sdk_ prefix in their values, though the constant names do not.
     */
    const val PREDICTION_CHURN = "sdk_prediction_churn"
    const val PREDICTION_SPEND = "sdk_prediction_spend"

    const val MIN_TIME_BETWEEN_SESSIONS = "af_min_time_between_sessions"
    const val AF_EVENT_LOGIN = "af_login"
    const val AF_EVENT_REGISTRATION = "af_complete_registration"
    const val AF_EVENT_SHARE = "af_share"
    const val AF_EVENT_PURCHASE = "af_purchase"

    // Admob
    const val ADMOB_REVENUE = "Ad_income_"

    // Order
    const val ORDER_FAILED = "order_failed"
    const val ORDER_STARTED = "order_started"
    const val ORDER_SUCCEED = "order_succeed"
    const val REVENUE = "revenue"

    /**
     * Sandbox values drop the SANDBOX_ prefix, and this one is "bind" rather than connect.
     */
    const val SANDBOX_CONNECT = "bind"
    const val SANDBOX_GET_SDK_CHANNEL_INFO = "get_sdk_channel_info"
    const val SANDBOX_FETCH_PRODUCT_CATALOG = "fetch_product_catalog"
    const val SANDBOX_FETCH_FRIENDS = "fetch_friends"
    const val SANDBOX_SHARE = "share"
    const val SANDBOX_SWITCH_ACCOUNT = "switch_account"
    const val SANDBOX_SHOW_PLUG = "show_plug"
    const val SANDBOX_SHOW_PLAYER_CENTER = "show_player_center"
    const val SANDBOX_SET_REPORT_COMMON_PARAMETERS = "set_report_common_parameters"
    const val SANDBOX_SHOW_AD_REWARDED = "show_rewarded_ad"
    const val SANDBOX_CURRENT_LANGUAGE = "current_language"
    const val SANDBOX_CUSTOMER_UNREAD_QUANTITY = "customer_unread_quantity"
    const val SANDBOX_SHOW_CUSTOMER_SERVICE = "show_customer_service"
    const val SANDBOX_SHOW_KTPLAY = "show_ktplay"
    const val SANDBOX_SHOW_FEEDBACK = "show_feedback"
    const val SANDBOX_SHOW_SURVEY = "show_survey"
    const val SANDBOX_SURVEY_LIST = "survey_list"
    const val SANDBOX_FLOATING_ENTRY_SHOW = "floating_entry_show"
    const val SANDBOX_FLOATING_ENTRY_HIDE = "floating_entry_hide"
    const val SANDBOX_GET_PLAYER_INFO = "get_player_info"
    const val SANDBOX_REPORT_SCREEN_START = "report_screen_start"
    const val SANDBOX_REPORT_SCREEN_EXIT = "report_screen_exit"

    // Player
    const val START_PLAY = "start_play"
    const val END_PLAY = "end_play"

    // IDFA Authorization
    const val IDFA_AUTHORIZATION = "idfa_authorization"

}
