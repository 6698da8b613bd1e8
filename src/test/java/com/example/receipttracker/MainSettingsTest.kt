/*
 * Checks MainActivity's tab switching and the settings screen against the shared test backend. The
 * settings tests cover showing the name from the profile call, saving a currency that the capture
 * tab then uses, reporting a newer release, and logging out. The helpers idle the main looper
 * after each navigation, so fragment transactions are complete before views are looked up.
 */
package com.example.receipttracker

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import backend.BackendServer
import com.example.receipttracker.api.ApiClient
import com.example.receipttracker.ui.AuthActivity
import com.example.receipttracker.util.SessionManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MainSettingsTest : AppTest() {
    private lateinit var activity: AppCompatActivity

    private fun tab(id: Int) {
        activity.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = id
        // Idling lets the selected tab's fragment attach before any findViewById.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openSettings(): TextView {
        activity.findViewById<View>(R.id.btnSettings).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The version label, returned for the release test to watch.
        return activity.findViewById(R.id.tvVersion)
    }

    @Test
    fun bottomTabsSwitchBetweenCaptureAndList() {
        signUp()
        activity = startApp()
        assertNotNull(activity.findViewById(R.id.btnTakePhoto))
        tab(R.id.nav_list)
        assertNotNull(activity.findViewById(R.id.recycler))
        // After the switch the capture view is gone, so only the selected tab's view is in the
        // hierarchy.
        assertNull(activity.findViewById(R.id.btnTakePhoto))
        tab(R.id.nav_capture)
        assertNotNull(activity.findViewById(R.id.btnTakePhoto))
    }

    @Test
    fun settingsShowUserAndSaveCurrencyForCapture() {
        val name = signUp().username
        // The stored name is blanked, so the name shown comes from the profile call.
        SessionManager.saveSession(app, SessionManager.getToken(app)!!, 1, "", "CAD")
        activity = startApp()
        openSettings()
        waitFor { activity.findViewById<TextView>(R.id.tvUsername).text == "Logged in as $name" }
        // Index 2 in the currency list, which the checks below expect to be "EUR".
        activity.findViewById<Spinner>(R.id.spinnerCurrency).setSelection(2)
        activity.findViewById<View>(R.id.btnSavePrefs).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Preferences saved" }
        assertEquals("EUR", runBlocking { ApiClient.service.getProfile() }.data!!.preferred_currency)
        tab(R.id.nav_capture)
        // The capture tab's spinner starts from the currency that the settings screen stored after
        // the server accepted it.
        assertEquals("EUR", activity.findViewById<Spinner>(R.id.spinnerCurrency).selectedItem)
    }

    @Test
    fun settingsReportNewerVersion() {
        signUp()
        val url = "http://127.0.0.1:${server.port}/app-1.3.apk"
        // One more than the installed VERSION_CODE, the smallest value the settings screen treats
        // as newer.
        server.latestRelease = BackendServer.Release(BuildConfig.VERSION_CODE + 1, "1.3", url)
        try {
            activity = startApp()
            val version = openSettings()
            // Before the request returns, only the label built from local data is showing.
            assertEquals("Version 1.2", version.text.toString())
            waitFor { version.text.contains("1.3 available") }
            version.performClick()
            // Tapping the label opens the release's URL in an ACTION_VIEW intent.
            assertEquals(url, shadowOf(activity).nextStartedActivity.dataString)
        } finally {
            // Reset so that later tests sharing the server see no release.
            server.latestRelease = null
        }
    }

    @Test
    fun logoutAfterConfirmationReturnsToLogin() {
        signUp()
        activity = startApp()
        openSettings()
        activity.findViewById<View>(R.id.btnLogout).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Lets the toast, the activity start and the finish posted by the click run.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(SessionManager.isLoggedIn(app))
        assertEquals(AuthActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // A fresh launch with the cleared session stays on the login screen.
        assertNotNull(startApp().findViewById(R.id.btnLogin))
    }
}
