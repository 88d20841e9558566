package games.damo.gamekit.utils

/** Checks of what a person types into the SDK's forms. */
object DataValidUtil {

    private val email = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$")
    private val idCard18 = Regex("^[1-9]\\d{5}(19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$")
    private val idCard15 = Regex("^[1-9]\\d{7}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}$")
    private val chineseName = Regex("^[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*$")

    fun checkEmailValid(str: String?): Boolean = str != null && email.matches(str)

    fun checkNumber(str: String?): Boolean = !str.isNullOrEmpty() && str.all { it in '0'..'9' }

    /** 6 to 20 characters, no white space. */
    fun checkPasswordValid(str: String?): Boolean = str != null && str.length in 6..20 && str.none { it.isWhitespace() }

    /** A resident identity card number: 18 characters with a valid check character, or the old 15 digits. */
    fun checkIdCardValid(str: String?): Boolean {
        if (str == null) return false
        if (idCard15.matches(str)) return true
        if (!idCard18.matches(str)) return false
        val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        val sum = (0 until 17).sumOf { (str[it] - '0') * weights[it] }
        return "10X98765432"[sum % 11] == str[17].uppercaseChar()
    }

    /** A name as on the identity card: 2 to 20 Chinese characters, parts may be joined with a middle dot. */
    fun checkNameOfIdCardValid(str: String?): Boolean = str != null && str.length in 2..20 && chineseName.matches(str)
}
