@file:JvmName("PlatformKt")

package games.damo.gamekit.mp

import java.net.URLEncoder
import java.util.Locale

/** Where the SDK runs: JVM is Android, NATIVE is iOS. */
enum class RunningPlatform { JVM, NATIVE }

@get:JvmName("currentPlatform")
val platform: RunningPlatform
    get() = RunningPlatform.JVM

fun getPlatform(): RunningPlatform = platform

private val sdkLock = Any()

/** Runs [block] under the SDK's lock, so that calls into the SDK from several threads run one at a time. */
fun <T> enforceSdkThreadRun(block: () -> T): T = synchronized(sdkLock) { block() }

/** Now, in seconds since the epoch. */
@get:JvmName("currentTimestamp")
val timestamp: Int
    get() = (System.currentTimeMillis() / 1000).toInt()

fun getTimestamp(): Int = timestamp

/** Now, in milliseconds since the epoch. */
fun getMillisTimestamp(): Long = System.currentTimeMillis()

fun String.urlEncode(): String = URLEncoder.encode(this, "UTF-8")

/** The device's country (region) code, e.g. "US". */
fun deviceCountryCode(): String = Locale.getDefault().country

fun sleepThread(millis: Long) = Thread.sleep(millis)
