package games.damo.gamekit.android.entity

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings
import android.telephony.TelephonyManager
import com.tencent.mmkv.MMKV
import games.damo.gamekit.android.utils.GameKitBridge
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * The package and device settings the SDK core reads (engine `packageSettings`).
 * A key not put at start-up reads the device's network state (`network_environment`, `network_operator`)
 * or else the app's string resource of that name (e.g. `appsflyer_dev_key`, `mdata_app_id`, `mdata_security_key`,
 * as `game_code` and `store_code` are); "" when there is none.
 */
object PackageSettings {
    private val settings = ConcurrentHashMap<String, String>()

    private val app: Context?
        get() = runCatching { GameKitBridge.application }.getOrNull()

    fun put(key: String, value: String?) {
        settings[key] = value ?: ""
    }

    fun get(key: String): String {
        settings[key]?.let { return it }
        val context = app ?: return ""
        return when (key) {
            "network_environment" -> networkEnvironment(context)
            "network_operator" -> networkOperator(context)
            else -> appString(context, key)?.also { settings[key] = it } ?: ""
        }
    }

    /** A random id made on the first start and kept since. */
    fun getDeviceId(context: Context): String {
        val storage = MMKV.defaultMMKV()
        return storage.decodeString("gamekit_device_id")?.takeIf { it.isNotEmpty() }
            ?: UUID.randomUUID().toString().also { storage.encode("gamekit_device_id", it) }
    }

    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    private fun appString(context: Context, name: String): String? {
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id == 0) null else context.getString(id)
    }

    @Suppress("DEPRECATION")
    private fun networkEnvironment(context: Context): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = runCatching { manager?.activeNetworkInfo }.getOrNull()
        return if (info == null || !info.isConnected) "NONE" else info.typeName ?: "" // no type name on some hosts
    }

    private fun networkOperator(context: Context): String =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName ?: ""
}
