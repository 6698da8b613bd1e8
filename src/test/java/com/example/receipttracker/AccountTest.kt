/*
 * Drives the login, registration and password-reset screens against the shared test backend,
 * filling in fields and tapping buttons through small Activity extensions. Each test builds a
 * fresh account name from System.nanoTime, so runs that share the lazily started server do not
 * collide. Requests run off the main thread, so results are awaited with waitFor on a toast, a
 * view's visibility or the activity finishing. Emailed codes are read from the server's outbox
 * with lastCode.
 */
package com.example.receipttracker

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.example.receipttracker.api.ApiClient
import com.example.receipttracker.ui.MainActivity
import com.example.receipttracker.util.SessionManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AccountTest : AppTest() {
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    /**
     * The text of the most recent toast, which may still be one shown earlier in the same test.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** A login screen, with an account (created through the API) that is not logged in. */
    private fun loginScreenFor(name: String): Activity {
        signUp(name)
        // signUp stores a session; clearing it makes startApp stay on the login screen instead of
        // moving on to MainActivity.
        SessionManager.clear(app)
        return startApp()
    }

    @Test
    fun logIn() {
        val name = "login${System.nanoTime()}"
        val screen = loginScreenFor(name)
        screen.type(R.id.etUsername, name)
        screen.tap(R.id.btnLogin)
        // No password has been typed yet, so the check fails before any request and the toast is
        // there at once without waiting.
        assertEquals("Enter username and password", toast())

        screen.type(R.id.etPassword, "wrong")
        screen.tap(R.id.btnLogin)
        waitFor { toast() == "Invalid username or password" }
        // A rejected login must leave no token behind.
        assertFalse(SessionManager.isLoggedIn(app))

        screen.type(R.id.etPassword, "secret1")
        screen.tap(R.id.btnLogin)
        waitFor { screen.isFinishing }
        // A successful login both finishes the login screen and starts MainActivity, which
        // Robolectric records as the next started activity.
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals(name, SessionManager.getUsername(app))
    }

    /** Opens the register screen from the login screen and fills in step 1. */
    private fun Activity.openRegister(name: String, invite: String) {
        tap(R.id.btnGoToRegister)
        // The register form appears through a fragment change, so its button is looked up only
        // after the looper has run.
        waitFor { findViewById<View>(R.id.btnRegister) != null }
        type(R.id.etUsername, name)
        type(R.id.etPassword, "secret1")
        type(R.id.etPasswordConfirm, "secret1")
        type(R.id.etEmail, "$name@example.com")
        type(R.id.etInvite, invite)
    }

    @Test
    fun registerWithEmailedCode() {
        val screen = startApp()
        val name = "reg${System.nanoTime()}"
        // An invite that is not in the server's set must be rejected before any email is sent.
        screen.openRegister(name, "NOT-AN-INVITE")
        screen.tap(R.id.btnRegister)
        waitFor { toast() == "Invalid invite code" }

        screen.type(R.id.etInvite, INVITE)
        screen.tap(R.id.btnRegister)
        waitFor { screen.findViewById<View>(R.id.groupCode).visibility == View.VISIBLE }
        // With a valid invite, the code goes to the address typed in step 1 and the code field
        // becomes visible.
        assertEquals("$name@example.com", server.outbox.last().to)
        val code = lastCode()
        // Picks a six-digit value that is sure to differ from the real code: "111111" only when
        // the real one is "000000", otherwise "000000".
        screen.type(R.id.etCode, if (code == "000000") "111111" else "000000")
        screen.tap(R.id.btnRegister)
        waitFor { toast() == "Invalid or expired code" }

        screen.type(R.id.etCode, code)
        screen.tap(R.id.btnRegister)
        waitFor { screen.isFinishing }
        assertEquals(name, SessionManager.getUsername(app))
    }

    @Test
    fun leavingRegisterWhileARequestRunsShowsNoError() {
        val screen = startApp() as AppCompatActivity
        // Step 1 leaves while the first request (invite check and email) is running; step 2 leaves
        // while the final registration request with the code is running.
        for (step in 1..2) {
            val name = "leave${System.nanoTime()}"
            screen.openRegister(name, INVITE)
            screen.tap(R.id.btnRegister)
            if (step == 2) {
                waitFor { screen.findViewById<View>(R.id.groupCode).visibility == View.VISIBLE }
                screen.type(R.id.etCode, lastCode())
                screen.tap(R.id.btnRegister)
            }
            // The toast from just before leaving is kept; after the navigation and the looper
            // idling it must still be the latest one, so the cancelled request added no error
            // toast.
            val shown = toast()
            screen.tap(R.id.btnBackToLogin)
            // executePendingTransactions removes the register view at once, and idle then runs
            // anything the cancelled request posted to the main thread.
            screen.supportFragmentManager.executePendingTransactions()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(shown, toast())
        }
    }

    @Test
    fun resetForgottenPassword() {
        val name = "reset${System.nanoTime()}"
        val screen = loginScreenFor(name)
        screen.tap(R.id.btnForgotPassword)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The first field in the dialog is the username; the code and password fields are used
        // after the first click.
        shadowOf(Looper.getMainLooper()).idle() // runs the show listener that sets the buttons' handlers
        val fields = { dialog.window!!.decorView.views(EditText::class.java) }
        fields()[0].setText(name)
        val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        button.performClick()
        // The positive button's label changes to "Reset password" once the server has sent the
        // reset code, which marks the second step.
        waitFor { button.text == "Reset password" }

        // Destructuring takes the first three EditTexts in view order: code, new password and
        // confirmation.
        val (code, password, confirm) = fields()
        code.setText(lastCode())
        password.setText("brand-new-pass")
        confirm.setText("brand-new-pass")
        button.performClick()
        waitFor { !dialog.isShowing }

        runBlocking {
            // After the reset the old password returns no data, while the new one logs in.
            assertNull(ApiClient.service.login(mapOf("username" to name, "password" to "secret1")).data)
            assertTrue(ApiClient.service.login(mapOf("username" to name, "password" to "brand-new-pass")).success)
        }
    }
}
