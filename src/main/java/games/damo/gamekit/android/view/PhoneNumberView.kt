/*
 * Combines a country dialing-code label and a phone number input, loads area codes asynchronously
 * and lets the user pick one from a popup list. Construction inflates the layout, starts the load
 * and wires a click on the label to the popup. Loaded items go into phoneAreaList, which the
 * adapter shares, so changes appear once notifyDataSetChanged runs on the main thread. The load
 * callback preselects the code for the device's locale only while defaultCountryCode still holds
 * "+0", so a countryCode set earlier wins.
 */
package games.damo.gamekit.android.view

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.ListPopupWindow

import com.velvanor.sdk.R

import games.damo.gamekit.android.adapter.OnItemClickListener
import games.damo.gamekit.android.adapter.PhoneAreaCodeListAdapter
import games.damo.gamekit.android.utils.ActivityUtil
import games.damo.gamekit.android.utils.GameKitBridge
import games.damo.gamekit.entities.PhoneAreaItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PhoneNumberView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * The adapter receives this same instance in init, so it is changed in place and never
     * reassigned.
     */
    private val phoneAreaList = mutableListOf<PhoneAreaItem>()
    private var adapter: PhoneAreaCodeListAdapter
    /**
     * Set only when a loaded entry matches the device locale, and otherwise left uninitialized,
     * which is why it is read behind an isInitialized check.
     */
    internal lateinit var item: PhoneAreaItem

    /**
     * "+0" marks that no code has been chosen yet, and the load callback compares against it.
     */
    private var defaultCountryCode = "+0"

    /**
     * Reads and writes go straight to the label, so a code picked in the popup is returned here
     * even though the popup never updates defaultCountryCode.
     */
    var countryCode: String
        get() {
            val code: AppCompatTextView = findViewById(R.id.gamekit_country_code)
            return code.text.toString()
        }
        set(value) {
            // Empty values are ignored, leaving both the label and defaultCountryCode unchanged.
            if (value.isNotEmpty()) {
                defaultCountryCode = value
                val country: AppCompatTextView = findViewById(R.id.gamekit_country_code)
                country.text = value
            }
        }

    var phoneNumber: String
        get() {
            val phone: AppCompatEditText = findViewById(R.id.gamekit_input_phone)
            return phone.text.toString()
        }
        set(value) {
            val phone: AppCompatEditText = findViewById(R.id.gamekit_input_phone)
            phone.setText(value)
        }

    init {
        addView(LayoutInflater.from(context).inflate(R.layout.gamekit_phone_number, null))
        // Created before the load starts so that the callback can notify it.
        adapter = PhoneAreaCodeListAdapter(context, phoneAreaList)
        getPhoneAreaCode()
        val country: AppCompatTextView = findViewById(R.id.gamekit_country_code)
        country.setOnClickListener {
            showListCountry()
        }
    }

    private fun getPhoneAreaCode(filter: String = "") {
        val phoneAreaCode = GameKitBridge.baseGameKit.getPhoneAreaCode(filter)
        phoneAreaCode.then { asyncValue ->
                phoneAreaList.clear()
                phoneAreaList.addAll(asyncValue)
                val locale =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Uses the first configured locale on API 24 and later, and the single
                        // legacy locale before that.
                        resources.configuration.locales[0]
                    } else {
                        resources.configuration.locale
                    }
                // Preselect the area code matching the device locale if none was set
                if (defaultCountryCode == "+0") {
                    // Matches on the locale's region: a region "US" against an entry with
                    // countryCode "US" and code "1" gives "+1". Only the first match is used.
                    phoneAreaList.find {
                        it.countryCode == locale.country
                    }?.let {
                        defaultCountryCode = "+${it.code}"
                        // A copy of the matched entry, later put at index 0 so the device's
                        // country heads the list. The original entry also stays where it was.
                        item = PhoneAreaItem(it.countryName, it.countryCode, it.code)
                        // Label updates are posted to the main thread because views must be
                        // changed there.
                        GlobalScope.launch(Dispatchers.Main) {
                            val country: AppCompatTextView = findViewById(R.id.gamekit_country_code)
                            country.text = defaultCountryCode
                        }
                    }
                }
                GlobalScope.launch(Dispatchers.Main) {
                    // Guards the lateinit read. Without a locale match, nothing is prepended.
                    if (::item.isInitialized) {
                        phoneAreaList.add(0, item)
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        phoneAreaCode.otherwise {

            }
        phoneAreaCode.eventually {

            }
    }

    private fun showListCountry() {
        // This cast requires the view to sit in an Activity context. Any other context throws
        // ClassCastException.
        ActivityUtil.hideSoftKeyboard(context as Activity)
        val countryPop = ListPopupWindow(context, null, R.attr.listPopupWindowStyle)
        // Converts 160dp to pixels with rounding: density 2.0 gives 320.5, which truncates to 320.
        countryPop.height = (context.resources.displayMetrics.density * 160 + 0.5f).toInt()
        countryPop.setAdapter(adapter)
        // Each opening builds a new popup and replaces the adapter's listener, so a click always
        // dismisses the current popup. The pick changes only the label text.
        adapter.setOnItemClickListener(object : OnItemClickListener<PhoneAreaItem> {
            override fun onItemClick(v: View, t: PhoneAreaItem) {
                val country: AppCompatTextView = findViewById(R.id.gamekit_country_code)
                country.text = "+${t.code}"
                countryPop.dismiss()
            }
        })
        countryPop.anchorView = this
        countryPop.show()
    }
}
