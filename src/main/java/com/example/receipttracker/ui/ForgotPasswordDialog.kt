/*
 * Runs a two-step password reset inside one programmatically built AlertDialog. Step one reads a
 * username and calls requestPasswordReset on the IO dispatcher. On success, swapToCodeStep clears
 * the same root layout, refills it with code and new-password fields, and rebinds the positive
 * button to call resetPassword. The dialog, the layout and the trimmed username are captured by
 * the click listeners and carried from the first step into the second. After each network call
 * returns, the code resumes on lifecycleScope's main dispatcher before it touches any views.
 */
package com.example.receipttracker.ui

import android.app.AlertDialog
import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.LifecycleCoroutineScope

import com.example.receipttracker.api.ApiClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ForgotPasswordDialog {

    fun show(context: Context, lifecycleScope: LifecycleCoroutineScope) {
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // setPadding takes raw pixels, not dp, so the visible spacing changes with screen
            // density.
            setPadding(48, 32, 48, 16)
        }

        TextView(context).apply {
            text = "Forgot password"
            textSize = 18f
            setPadding(0, 0, 0, 16)
        }.also { layout.addView(it) }

        TextView(context).apply {
            text = "Enter your username and we'll email you a 6-digit reset code."
            setPadding(0, 0, 0, 24)
        }.also { layout.addView(it) }

        val usernameInput = EditText(context).apply {
            hint = "Username"
            inputType = InputType.TYPE_CLASS_TEXT
        }
        layout.addView(usernameInput)

        val progressBar = ProgressBar(context).apply {
            visibility = View.GONE
        }
        layout.addView(progressBar)

        // The positive button gets a null listener here, and the real one is attached after
        // showing. A click therefore does not dismiss the dialog automatically, so validation
        // errors and failed requests keep it open.
        val dialog = AlertDialog.Builder(context)
            .setView(layout)
            .setPositiveButton("Send code", null)
            .setNegativeButton("Cancel", null)
            .setCancelable(true)
            .create()

        dialog.setOnShowListener {
            // getButton returns null until the dialog has been shown, which is why the listener is
            // wired inside the OnShowListener.
            val btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            btn.setOnClickListener {
                val username = usernameInput.text.toString().trim()
                // The text is trimmed first, so input such as "   " counts as empty, marks the
                // field and sends no request.
                if (username.isEmpty()) {
                    usernameInput.error = "Required"
                    return@setOnClickListener
                }

                // Disabling the button blocks duplicate requests while one is in flight. It is
                // re-enabled after the call whatever the outcome.
                btn.isEnabled = false
                progressBar.visibility = View.VISIBLE

                lifecycleScope.launch {
                    // runCatching turns any exception thrown by the call into a failure result,
                    // which is then reported as a toast.
                    val result = runCatching {
                        withContext(Dispatchers.IO) {
                            ApiClient.service.requestPasswordReset(
                                mapOf("username" to username)
                            )
                        }
                    }

                    progressBar.visibility = View.GONE
                    btn.isEnabled = true

                    result.onSuccess { response ->
                        if (response.success) {
                            // Same dialog reused as the "enter code + new password" step.
                            swapToCodeStep(context, lifecycleScope, dialog, layout, username)
                        } else {
                            // A rejected request with a null error message shows "Failed", and the
                            // dialog stays on the username step so the user can retry.
                            Toast.makeText(
                                context,
                                response.error ?: "Failed",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }.onFailure { e ->
                        Toast.makeText(context, "Network error: ${e.message}", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }

        dialog.show()
    }

    /** Replaces the dialog body with code + new password fields and a Reset button. */
    private fun swapToCodeStep(
        context: Context,
        lifecycleScope: LifecycleCoroutineScope,
        dialog: AlertDialog,
        root: LinearLayout,
        username: String
    ) {
        // Clear the old content.
        root.removeAllViews()

        TextView(context).apply {
            text = "Enter reset code"
            textSize = 18f
            setPadding(0, 0, 0, 16)
        }.also { root.addView(it) }

        TextView(context).apply {
            text = "If '$username' has an email on file, a 6-digit code was sent. It expires in 15 minutes."
            setPadding(0, 0, 0, 24)
        }.also { root.addView(it) }

        val codeInput = EditText(context).apply {
            hint = "6-digit code"
            inputType = InputType.TYPE_CLASS_NUMBER
            gravity = Gravity.CENTER
            textSize = 22f
            // TYPE_CLASS_NUMBER brings up a numeric keyboard, and LengthFilter stops input at 6
            // characters. The exact-length check below still rejects shorter entries such as
            // "12345".
            filters = arrayOf(InputFilter.LengthFilter(6))
        }
        root.addView(codeInput)

        val newPassInput = EditText(context).apply {
            hint = "New password (min 8 chars)"
            // The password variation masks the typed characters.
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        root.addView(newPassInput)

        val confirmPassInput = EditText(context).apply {
            hint = "Confirm new password"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        root.addView(confirmPassInput)

        // A new progress bar is needed because removeAllViews detached the first one.
        val progressBar = ProgressBar(context).apply {
            visibility = View.GONE
        }
        root.addView(progressBar)

        // This is the same button object as in step one. setOnClickListener replaces its old
        // listener, so later clicks reset the password instead of requesting another code. Cancel
        // still dismisses the dialog.
        val btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        btn.text = "Reset password"
        btn.setOnClickListener {
            val code = codeInput.text.toString().trim()
            // The passwords are not trimmed, so spaces count toward the 8-character minimum and
            // toward the match check.
            val newPass = newPassInput.text.toString()
            val confirm = confirmPassInput.text.toString()

            // The checks run in order and return on the first failure, so only one field shows an
            // error per click.
            if (code.length != 6) { codeInput.error = "6 digits"; return@setOnClickListener }
            if (newPass.length < 8) { newPassInput.error = "Min 8 chars"; return@setOnClickListener }
            if (newPass != confirm) { confirmPassInput.error = "Doesn't match"; return@setOnClickListener }

            btn.isEnabled = false
            progressBar.visibility = View.VISIBLE

            lifecycleScope.launch {
                val result = runCatching {
                    withContext(Dispatchers.IO) {
                        ApiClient.service.resetPassword(
                            mapOf(
                                "username" to username,
                                "code" to code,
                                "new_password" to newPass
                            )
                        )
                    }
                }

                // The spinner is hidden and the button re-enabled before the result is examined.
                // This happens even on success, just before the dialog is dismissed.
                progressBar.visibility = View.GONE
                btn.isEnabled = true

                result.onSuccess { response ->
                    if (response.success) {
                        Toast.makeText(context, "Password updated. Please log in.", Toast.LENGTH_LONG).show()
                        // The dialog is dismissed only on a successful reset. After a failure it
                        // stays open with the same username, so the user can correct the code or
                        // password and try again.
                        dialog.dismiss()
                    } else {
                        Toast.makeText(context, response.error ?: "Failed", Toast.LENGTH_LONG).show()
                    }
                }.onFailure { e ->
                    Toast.makeText(context, "Network error: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
