package com.example.receipttracker.ui

import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.example.receipttracker.R
import com.example.receipttracker.databinding.ActivityMainBinding

/** Main screen: the capture and list tabs in the bottom navigation, and the settings button. */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.bottomNav.setOnItemSelectedListener { showTab(it.itemId); true }
        // Tapping the selected tab shows it again, which also leaves the settings screen.
        binding.bottomNav.setOnItemReselectedListener { showTab(it.itemId) }
        binding.btnSettings.setOnClickListener { show(SettingsFragment()) }

        // After recreation the fragment manager restores the shown fragment.
        if (savedInstanceState == null) show(CaptureFragment())
    }

    private fun showTab(itemId: Int) = show(if (itemId == R.id.nav_list) ListFragment() else CaptureFragment())

    private fun show(f: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, f)
            .commit()
    }

    /** Switches to the list tab (after a receipt is saved). */
    fun goToList() {
        binding.bottomNav.selectedItemId = R.id.nav_list
    }
}
