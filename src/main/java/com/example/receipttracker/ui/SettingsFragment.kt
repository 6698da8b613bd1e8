/*
 * Shows the signed-in user's settings screen: the user's name, a currency picker, the app version,
 * a save button and a logout button. onViewCreated first fills the views from the values
 * SessionManager stored on the device. It then starts one coroutine that refreshes the name from
 * the profile call and checks for a newer release. savePreferences sends the chosen currency to
 * the server and stores it on the device only once the server reports success. The binding exists
 * only between onCreateView and onDestroyView, and every coroutine runs in viewLifecycleOwner's
 * scope, so each one ends when the view is destroyed.
 */
package com.example.receipttracker.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.example.receipttracker.BuildConfig
import com.example.receipttracker.R
import com.example.receipttracker.api.ApiClient
import com.example.receipttracker.databinding.FragmentSettingsBinding
import com.example.receipttracker.util.CurrencyUtils
import com.example.receipttracker.util.SessionManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** Account, preferred currency, app version and logout. */
class SettingsFragment : Fragment() {

    /**
     * Non-null only while the view exists; reading b outside that window throws, for example from
     * a callback that outlives the view.
     */
    private var _b: FragmentSettingsBinding? = null
    private val b get() = _b!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _b = FragmentSettingsBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = requireContext()
        b.tvUsername.text = getString(R.string.logged_in_as, SessionManager.getUsername(ctx))
        b.spinnerCurrency.adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item, CurrencyUtils.SUPPORTED)
        b.spinnerCurrency.setSelection(CurrencyUtils.indexOfSafe(SessionManager.getPreferredCurrency(ctx)))
        b.tvVersion.text = getString(R.string.version_label, BuildConfig.VERSION_NAME)
        b.btnSavePrefs.setOnClickListener { savePreferences() }
        b.btnLogout.setOnClickListener { confirmLogout() }

        // The stored values above are already showing, so if these requests fail the screen keeps
        // them and only an error toast appears.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val profile = ApiClient.service.getProfile()
                if (profile.success && profile.data != null) {
                    b.tvUsername.text = getString(R.string.logged_in_as, profile.data.username)
                }
                // The version check runs only after the profile request returns, so an exception
                // from the profile call skips it too.
                val latest = ApiClient.service.getLatestVersion().data
                // Only a strictly greater version_code counts: if the installed code were 5, a
                // release coded 5 adds nothing and one coded 6 appends the notice and makes the
                // label clickable.
                if (latest != null && latest.version_code > BuildConfig.VERSION_CODE) {
                    b.tvVersion.append(" (version ${latest.version_name} available: tap to download)")
                    b.tvVersion.setOnClickListener {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(latest.apk_url)))
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation from leaving the screen is rethrown so the catch below does not
                // turn it into an error toast.
                throw e
            } catch (e: Throwable) {
                // ctx was captured before the coroutine started, so this toast does not call
                // requireContext again.
                Toast.makeText(ctx, "Error: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun savePreferences() {
        // The selection is read at tap time on the main thread, before the coroutine suspends on
        // the request.
        val currency = b.spinnerCurrency.selectedItem.toString()
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val resp = ApiClient.service.savePreferences(mapOf("preferred_currency" to currency))
                // The currency is written on the device only after the server accepts it, so a
                // failed save leaves the stored currency unchanged.
                if (resp.success) {
                    SessionManager.setPreferredCurrency(requireContext(), currency)
                    Toast.makeText(requireContext(), R.string.prefs_saved, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(requireContext(), "Failed: ${resp.error}", Toast.LENGTH_LONG).show()
                }
            } catch (e: CancellationException) {
                // Rethrown for the same reason as above: leaving the screen must not produce an
                // error toast.
                throw e
            } catch (e: Throwable) {
                Toast.makeText(requireContext(), "Error: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun confirmLogout() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.logout_confirm_title)
            .setMessage(R.string.logout_confirm_msg)
            .setPositiveButton(R.string.logout_btn) { _, _ ->
                val activity = requireActivity()
                // Clearing removes the token, so isLoggedIn is false by the time AuthActivity
                // starts.
                SessionManager.clear(activity)
                Toast.makeText(activity, R.string.logged_out, Toast.LENGTH_SHORT).show()
                // NEW_TASK together with CLEAR_TASK discards the current task, so Back from the
                // login screen cannot return to this signed-in activity.
                startActivity(Intent(activity, AuthActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                activity.finish()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment does not keep the destroyed view hierarchy while it sits on the
        // back stack.
        _b = null
    }
}
