/*
 * Drives a two-step sign-up screen. The form is validated and a verification code is requested for
 * the email. The form values are then resubmitted with that code, and the returned session is
 * saved. One button goes to either handler, depending on a flag that flips only after a successful
 * code request. The accepted values are copied into fields at that moment, so the second call
 * sends exactly what was verified. Both handlers run on the view lifecycle scope and restore the
 * progress and button state through the nullable binding, because the view may be gone when the
 * call returns.
 */
package com.example.receipttracker.ui

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.example.receipttracker.R
import com.example.receipttracker.api.ApiClient
import com.example.receipttracker.databinding.FragmentRegisterBinding
import com.example.receipttracker.util.SessionManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Two-step registration with email verification:
 *
 *  Step 1: user fills username + password + email + invite. Tapping Register
 *          requests a verification code for the email and reveals the code field
 *          (account is NOT created yet).
 *  Step 2: user types the 6-digit code; tapping Register again sends it along with
 *          the original fields to the register endpoint.
 */
class RegisterFragment : Fragment() {

    /**
     * The binding is set in onCreateView and cleared in onDestroyView, so it is valid only while
     * the view exists.
     */
    private var _b: FragmentRegisterBinding? = null
    /**
     * This throws if read while the view is destroyed, which is why the coroutine cleanup goes
     * through _b instead.
     */
    private val b get() = _b!!

    /**
     * Only enterCodeStep sets this, and nothing resets it, so once a code is sent every later tap
     * goes to doCreateAccount.
     */
    private var codeSent = false
    /**
     * These pending values are filled only after the server accepts the code request, and
     * doCreateAccount sends them instead of rereading the fields.
     */
    private var pendingUsername = ""
    private var pendingPassword = ""
    private var pendingEmail    = ""
    private var pendingInvite   = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _b = FragmentRegisterBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        b.btnRegister.setOnClickListener {
            if (!codeSent) doSendCode() else doCreateAccount()
        }

        b.btnBackToLogin.setOnClickListener {
            (activity as? AuthActivity)?.switchTo(LoginFragment())
        }
    }

    private fun doSendCode() {
        // Username is trimmed and lowercased, so " Alice " is sent as "alice", while the password
        // is kept exactly as typed.
        val username = b.etUsername.text.toString().trim().lowercase()
        val password = b.etPassword.text.toString()
        val password2 = b.etPasswordConfirm.text.toString()
        val email    = b.etEmail.text.toString().trim()
        val invite   = b.etInvite.text.toString().trim()

        // The checks stop at the first failure, so only one toast is shown per tap.
        if (username.isEmpty() || password.isEmpty() || email.isEmpty() || invite.isEmpty()) {
            Toast.makeText(requireContext(), "All fields are required", Toast.LENGTH_SHORT).show()
            return
        }
        // For example, "abcd" (4 characters) is rejected and "abcde" passes.
        if (password.length < 5) {
            Toast.makeText(requireContext(), "Password must be at least 5 characters", Toast.LENGTH_SHORT).show()
            return
        }
        if (password != password2) {
            Toast.makeText(requireContext(), "Passwords don't match", Toast.LENGTH_SHORT).show()
            return
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(requireContext(), "Invalid email", Toast.LENGTH_SHORT).show()
            return
        }

        b.progress.visibility = View.VISIBLE
        // Disabling the button stops a second request while this one is pending, and the finally
        // block re-enables it whatever the outcome.
        b.btnRegister.isEnabled = false
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val resp = ApiClient.service.requestEmailVerification(
                    mapOf("username" to username, "email" to email, "invite_code" to invite)
                )
                // Values are stored only on success, so after a failed request codeSent stays
                // false and the next tap requests a code again.
                if (resp.success) {
                    pendingUsername = username
                    pendingPassword = password
                    pendingEmail    = email
                    pendingInvite   = invite
                    enterCodeStep()
                    Toast.makeText(requireContext(), "Code sent to $email", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(requireContext(),
                        resp.error ?: "Failed to send code", Toast.LENGTH_LONG).show()
                }
            } catch (e: CancellationException) {
                // The user left the screen: nothing to report, and the fragment may be detached.
                throw e
            } catch (e: Throwable) {
                // Any other failure inside the call, including a non-network one, is shown with
                // this message.
                Toast.makeText(requireContext(), "Network error: ${e.message}", Toast.LENGTH_LONG).show()
            } finally {
                // The view may have been destroyed before the call returned, so the null-safe
                // binding is used here.
                _b?.progress?.visibility = View.GONE
                _b?.btnRegister?.isEnabled = true
            }
        }
    }

    /** Lock the original fields and reveal the code field. */
    private fun enterCodeStep() {
        codeSent = true
        b.groupCode.visibility = View.VISIBLE
        b.btnRegister.setText(R.string.register_btn)
        // Locking the fields keeps what is on screen equal to the pending values that will be
        // submitted.
        b.etUsername.isEnabled = false
        b.etPassword.isEnabled = false
        b.etPasswordConfirm.isEnabled = false
        b.etEmail.isEnabled = false
        b.etInvite.isEnabled = false
        b.etCode.requestFocus()
    }

    private fun doCreateAccount() {
        val code = b.etCode.text.toString().trim()
        // The code must be exactly six digits: "012345" passes, while "12345" and "12a456" fail.
        if (!code.matches(Regex("^\\d{6}$"))) {
            Toast.makeText(requireContext(), "Code must be 6 digits", Toast.LENGTH_SHORT).show()
            return
        }
        b.progress.visibility = View.VISIBLE
        b.btnRegister.isEnabled = false
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val resp = ApiClient.service.register(
                    mapOf(
                        "username"    to pendingUsername,
                        "password"    to pendingPassword,
                        "email"       to pendingEmail,
                        "code"        to code,
                        "invite_code" to pendingInvite
                    )
                )
                // A success flag with no data is treated as a failure and shows the server error
                // or the fallback text.
                if (resp.success && resp.data != null) {
                    val auth = resp.data
                    // The token, user id, username and currency from the response are stored
                    // before the activity is asked to go to the main screen.
                    SessionManager.saveSession(
                        requireContext(),
                        auth.token, auth.user_id, auth.username, auth.preferred_currency
                    )
                    Toast.makeText(requireContext(), "Welcome, ${auth.username}!", Toast.LENGTH_SHORT).show()
                    (activity as? AuthActivity)?.goToMain()
                } else {
                    Toast.makeText(requireContext(),
                        resp.error ?: "Registration failed", Toast.LENGTH_LONG).show()
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so it propagates rather than being shown as a network
                // error.
                throw e
            } catch (e: Throwable) {
                Toast.makeText(requireContext(), "Network error: ${e.message}", Toast.LENGTH_LONG).show()
            } finally {
                _b?.progress?.visibility = View.GONE
                _b?.btnRegister?.isEnabled = true
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding here pairs with the null-safe accesses in the coroutines' finally
        // blocks.
        _b = null
    }
}
