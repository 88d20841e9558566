/*
 * Gathers device facts and formats phone numbers. It reads RAM totals from the ActivityManager and
 * free space on the data partition. It takes a hardware name from /proc/cpuinfo, falling back to
 * Build fields, and rewrites a number in international form through libphonenumber. Each method
 * stands alone and keeps no state.
 */
package games.damo.gamekit.android.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.util.Locale
import java.util.regex.Pattern

object PhoneUtil {

    /**
     * Returns total device RAM in bytes, filled by the system service into a fresh MemoryInfo.
     */
    fun getFieldFromMemInfo(context: Context): Long {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo.totalMem
    }

    /**
     * Same query as above, but returns the memory currently available, in bytes.
     */
    fun getAvailMemory(context: Context): Long {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo.availMem
    }

    fun getRomAvailableSize(): Long {
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSizeLong
        val availableBlocks = stat.availableBlocksLong
        // Free bytes on the data partition, e.g. 4096-byte blocks times 1,000,000 available blocks
        // gives 4,096,000,000.
        return blockSize * availableBlocks
    }

    fun getFieldFromCpuInfo(): String {
        var reader: BufferedReader? = null
        var field = ""
        try {
            reader = BufferedReader(FileReader("/proc/cpuinfo"))
            val pattern = Pattern.compile("Hardware\\s*:\\s*(.*)")
            var line = reader.readLine()
            // Every line is scanned, so when several Hardware lines match, the last one wins; read
            // errors are printed and leave field empty.
            while (line != null) {
                val matcher = pattern.matcher(line)
                if (matcher.matches()) {
                    field = matcher.group(1) ?: ""
                }
                line = reader.readLine()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
        }
        // An empty result falls back to Build.HARDWARE when the manufacturer contains HUAWEI in
        // any letter case, and to Build.BOARD otherwise.
        if (TextUtils.isEmpty(field)) {
            field =
                if (Build.MANUFACTURER.uppercase(Locale.getDefault()).contains("HUAWEI")) Build.HARDWARE else Build.BOARD
        }
        return field
    }

    fun phoneFormat(phoneNumberString: String): String {
        var phoneNumberString = phoneNumberString
        if (!phoneNumberString.startsWith("+")) {
            phoneNumberString = "+" + phoneNumberString
        }
        val phoneUtil = PhoneNumberUtil.getInstance()
        // With a null region only numbers in + form can parse, hence the prefix added above; a
        // NumberParseException reaches the caller. The result is the country code, a space, then
        // the national number printed as a long.
        val phoneNumber = phoneUtil.parse(phoneNumberString, null)
        return "+" + phoneNumber.countryCode + " " + phoneNumber.nationalNumber
    }
    
}
