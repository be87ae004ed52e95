/*
 * Mails the PIN to the saved recovery address and reports the outcome on screen.
 * sendPasswordReminder starts a coroutine in the activity's lifecycle scope and runs the blocking
 * send on the IO dispatcher. On success it records the send time, then shows a dialog naming the
 * address. On failure it shows a toast. send builds a fresh Jakarta Mail session from resource
 * settings and sends one plain-text message.
 */
package app.ads.display

import android.content.Context
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import app.base.showMessageDialog
import app.base.showToast
import app.logging.AppLogger
import com.midatec.passwords.R
import jakarta.mail.Message
import jakarta.mail.Session
import jakarta.mail.Transport
import jakarta.mail.internet.InternetAddress
import jakarta.mail.internet.MimeMessage
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * E-mails the PIN to the recovery address over SMTP. Host, port and sender are the settings
 * smtp_host, smtp_port and mail_sender; the server takes the mail without authentication.
 */
object PinEmailSender {
    private const val TIMEOUT_MS = "15000"

    fun sendPasswordReminder(activity: BaseActivity, pin: String) {
        // The IO block uses only the application context, so the mail and the timestamp write do
        // not touch the activity itself.
        val appContext = activity.applicationContext
        // The address is read once, before the coroutine starts, so the mail and the dialog both
        // name the same value.
        val email = PrefsManager.getEmail(activity)
        activity.lifecycleScope.launch {
            // withContext suspends the launched coroutine until the IO block returns its Boolean,
            // so the dialog or toast below runs back on the scope's main thread.
            val sent = withContext(Dispatchers.IO) {
                try {
                    send(appContext, email, pin)
                    // Recorded here, so the 10-minute limit holds even if the screen is gone.
                    PrefsManager.setLastPinSentTime(appContext, System.currentTimeMillis().toString())
                    true
                } catch (e: Exception) {
                    AppLogger.log("PIN e-mail failed: $e")
                    false
                }
            }
            if (sent) {
                // The pin_mail_sent text is formatted with the recipient address.
                showMessageDialog(activity, activity.getString(R.string.forgot_pin),
                    activity.getString(R.string.pin_mail_sent, email))
            } else {
                showToast(activity, activity.getString(R.string.pin_mail_failed))
            }
        }
    }

    private fun send(context: Context, email: String, pin: String) {
        val props = Properties().apply {
            put("mail.smtp.host", context.getString(R.string.smtp_host))
            put("mail.smtp.port", context.resources.getInteger(R.integer.smtp_port).toString())
            put("mail.smtp.auth", "false")
            // Sets the host name the client announces in its SMTP greeting to the fixed text
            // "localhost", instead of a name looked up on the device.
            put("mail.smtp.localhost", "localhost")
            // The same 15000 ms, that is 15 seconds, bounds connecting, reading and writing
            // separately.
            put("mail.smtp.connectiontimeout", TIMEOUT_MS)
            put("mail.smtp.timeout", TIMEOUT_MS)
            put("mail.smtp.writetimeout", TIMEOUT_MS)
        }
        // Session.getInstance builds a new session for each mail, so these properties are not
        // shared with any default session.
        val message = MimeMessage(Session.getInstance(props)).apply {
            setFrom(InternetAddress(context.getString(R.string.mail_sender)))
            // InternetAddress.parse accepts a comma-separated list, so every address in the stored
            // text receives the mail. A malformed one throws here and is caught as a failure.
            setRecipients(Message.RecipientType.TO, InternetAddress.parse(email))
            setSubject(context.getString(R.string.pin_mail_subject), "UTF-8")
            setText(context.getString(R.string.pin_mail_body, pin), "UTF-8")
        }
        // Connects, sends and closes in one blocking call, and throws a MessagingException when
        // the server refuses the mail or cannot be reached.
        Transport.send(message)
    }
}
