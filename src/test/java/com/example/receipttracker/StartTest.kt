package com.example.receipttracker

import android.widget.Button
import com.example.receipttracker.ui.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun withoutSessionShowsLogin() {
        val activity = startApp()
        assertNotNull(activity.findViewById<Button>(R.id.btnLogin))
    }

    @Test
    fun withSessionOpensMainWithTwoTabs() {
        signUp()
        val activity = startApp()
        assertTrue(activity is MainActivity)
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNav)
        assertEquals(listOf(R.id.nav_capture, R.id.nav_list), (0 until nav.menu.size()).map { nav.menu.getItem(it).itemId })
        assertNotNull(activity.findViewById(R.id.btnTakePhoto))
    }
}
