/*
 * Checks whether a whole string matches Android's email address pattern.
 */
package common

import android.util.Patterns

object EmailValidator {

    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
