package games.damo.gamekit.android.activity

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.velvanor.sdk.R
import games.damo.gamekit.android.utils.ToastUtil
import games.damo.gamekit.utils.DataValidUtil

/**
 * Base of the fragment-hosting login and connect screens: the input checks of their forms.
 * Each check shows a toast and answers false when the input is not usable.
 */
open class GameKitFragmentBaseActivity : GameKitBaseActivity() {

    fun checkEmail(email: String): Boolean = check(
        email.isNotBlank() to R.string.gamekit_hint_account,
        DataValidUtil.checkEmailValid(email.trim()) to R.string.gamekit_toast_invalide_email
    )

    fun checkPassword(password: String): Boolean = check(
        password.isNotBlank() to R.string.gamekit_hint_password,
        (password.trim().length in 6..20) to R.string.gamekit_password_error_detail_length
    )

    fun checkPhone(phoneNumber: String, countryCode: String): Boolean = check(
        phoneNumber.isNotBlank() to R.string.gamekit_phone_empty,
        isPhone(countryCode.trim(), phoneNumber.trim()) to R.string.gamekit_toast_invalide_phone
    )

    fun checkCode(code: String): Boolean = check(code.isNotBlank() to R.string.gamekit_code_empty)

    // The first failed condition shows its message
    private fun check(vararg conditions: Pair<Boolean, Int>): Boolean {
        val failed = conditions.firstOrNull { !it.first } ?: return true
        ToastUtil.showL(failed.second)
        return false
    }

    private fun isPhone(countryCode: String, number: String): Boolean {
        val code = countryCode.replace("+", "").toIntOrNull() ?: return false
        val national = number.toLongOrNull()
        if (!DataValidUtil.checkNumber(number) || national == null) return false
        val phone = Phonenumber.PhoneNumber().setCountryCode(code).setNationalNumber(national)
        return PhoneNumberUtil.getInstance().isValidNumber(phone)
    }
}
