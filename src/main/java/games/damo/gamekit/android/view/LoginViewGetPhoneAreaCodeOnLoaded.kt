/*
 * Takes a loaded array of PhoneAreaItem for a LoginView and replaces phoneAreaList with it. If no
 * default country code is set, it preselects the entry whose country code matches the device
 * locale. Then, on the main thread, it puts the selected item first and refreshes the adapter. The
 * list is changed on whichever thread calls invoke.
 */
package games.damo.gamekit.android.view

import android.os.Build
import games.damo.gamekit.entities.PhoneAreaItem
import games.damo.gamekit.utils.Rejectable
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class LoginViewGetPhoneAreaCodeOnLoaded(private val loginView: LoginView) : (Rejectable, Array<PhoneAreaItem>) -> Job {
    override fun invoke(rejectable: Rejectable, items: Array<PhoneAreaItem>): Job {
        // Clearing first keeps earlier loads from piling up in the list.
        loginView.phoneAreaList.clear()
        loginView.phoneAreaList.addAll(items)

        val locale : Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // LocaleList requires API 24+
            loginView.context.resources.configuration.locales[0]
        } else {
            @Suppress("DEPRECATION") loginView.context.resources.configuration.locale
        }

        // Without a preset country code, preselect the entry matching the device locale
        if (loginView.defaultCountryCode == "+0") {
            loginView.phoneAreaList.find { areaItem -> areaItem.countryCode == locale.country }?.run {
                // For example, a matched entry with code 44 makes defaultCountryCode "+44".
                loginView.defaultCountryCode = "+$code"
                loginView.item = PhoneAreaItem(countryName, countryCode, code)
                GlobalScope.launch(Dispatchers.Main) {
                    loginView.setAreaCode(locale.country, loginView.defaultCountryCode)
                }
            }
        }

        // The returned Job lets callers wait for the list to reach the adapter.
        return GlobalScope.launch(Dispatchers.Main) {
            loginView.item?.let { areaItem ->
                loginView.phoneAreaList.add(0, areaItem)
            }
            loginView.adapter.notifyDataSetChanged()
        }
    }
}
