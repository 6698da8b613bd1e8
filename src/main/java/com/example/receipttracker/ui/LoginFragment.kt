/*
 * Signs a user in. It checks that both fields are filled, posts the credentials to the login
 * endpoint, and on success stores the returned token and profile in SessionManager before asking
 * AuthActivity to go to the main screen. The register and forgot-password buttons hand off to
 * AuthActivity and ForgotPasswordDialog. While a request runs, the progress bar shows and the
 * login button is disabled, which stops a second tap from sending a duplicate request.
 */
package com.example.receipttracker.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.example.receipttracker.api.ApiClient
import com.example.receipttracker.databinding.FragmentLoginBinding
import com.example.receipttracker.util.SessionManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class LoginFragment : Fragment() {

    private var _b: FragmentLoginBinding? = null
    /**
     * b is valid only while the view exists; the finally block below uses _b for that reason.
     */
    private val b get() = _b!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _b = FragmentLoginBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        b.btnLogin.setOnClickListener { doLogin() }
        // The cast is safe-call, so if the host is not an AuthActivity the click does nothing.
        b.btnGoToRegister.setOnClickListener {
            (activity as? AuthActivity)?.switchTo(RegisterFragment())
        }
        b.btnForgotPassword.setOnClickListener {
            ForgotPasswordDialog.show(requireContext(), viewLifecycleOwner.lifecycleScope)
        }
    }

    private fun doLogin() {
        // Same normalisation as registration, so the name reaches the server as it was created.
        val username = b.etUsername.text.toString().trim().lowercase()
        // The password is not trimmed, so any leading or trailing spaces are sent as typed.
        val password = b.etPassword.text.toString()
        // For example, a username of only spaces trims to empty and is rejected here without any
        // request.
        if (username.isEmpty() || password.isEmpty()) {
            Toast.makeText(requireContext(), "Enter username and password", Toast.LENGTH_SHORT).show()
            return
        }

        b.progress.visibility = View.VISIBLE
        b.btnLogin.isEnabled = false
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val resp = ApiClient.service.login(mapOf("username" to username, "password" to password))
                // Both success and data are required; a success without data is reported as a
                // failure.
                if (resp.success && resp.data != null) {
                    val auth = resp.data
                    // The session is saved before navigation, so the token is stored before the
                    // main screen makes requests through ApiClient's interceptor.
                    SessionManager.saveSession(
                        requireContext(),
                        auth.token, auth.user_id, auth.username, auth.preferred_currency
                    )
                    (activity as? AuthActivity)?.goToMain()
                } else {
                    // A fixed message is used when the server gives no error text.
                    Toast.makeText(requireContext(), resp.error ?: "Login failed", Toast.LENGTH_LONG).show()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Toast.makeText(requireContext(), "Network error: ${e.message}", Toast.LENGTH_LONG).show()
            } finally {
                // This reads _b because the block can run after onDestroyView has cleared the
                // binding, for example once goToMain has left this screen.
                _b?.progress?.visibility = View.GONE
                _b?.btnLogin?.isEnabled = true
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _b = null
    }
}
