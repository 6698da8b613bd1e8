package com.example.receipttracker.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.example.receipttracker.R
import com.example.receipttracker.api.ApiClient
import com.example.receipttracker.databinding.ActivityAuthBinding
import com.example.receipttracker.util.SessionManager

/**
 * Login/Register host. Routes between fragments via fragment replacement.
 * If the user is already logged in, jumps straight to MainActivity.
 */
class AuthActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAuthBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is enabled before super.onCreate, ahead of any content view.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        // ApiClient is initialised first so both the login check and fragments can use it.
        ApiClient.init(this)
        if (SessionManager.isLoggedIn(this)) {
            goToMain()
            // Returning here skips inflating the layout for a screen that is already finishing.
            return
        }

        binding = ActivityAuthBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Only on first creation; after recreation the fragment manager restores the shown
        // fragment.
        if (savedInstanceState == null) {
            switchTo(LoginFragment())
        }
    }

    // Replaces the fragment shown in auth_container
    fun switchTo(f: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.auth_container, f)
            .commit()
    }

    // Opens MainActivity and closes this screen
    fun goToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes this screen from the back stack, so Back won't return to login.
        finish()
    }
}
