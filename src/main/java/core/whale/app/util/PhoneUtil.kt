/*
 * Tests the whole string against an anchored pattern, so "13812345678" passes while spaces or a
 * "+86" prefix fail.
 */
package core.whale.app.util

/**
 * Checks mainland mobile numbers: 11 digits starting with 1 and a second digit from 3 to 9.
 */
object PhoneUtil {

    fun isPhoneNumber(phone: String): Boolean {
        return phone.matches(Regex("^1[3-9]\\d{9}$"))
    }
}
