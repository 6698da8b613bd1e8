package com.example.receipttracker

import androidx.appcompat.app.AppCompatActivity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import backend.BackendServer
import com.example.receipttracker.api.ApiClient
import com.example.receipttracker.model.AuthResult
import com.example.receipttracker.ui.AuthActivity
import com.example.receipttracker.ui.MainActivity
import com.example.receipttracker.util.SessionManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Shared set-up: the backend stand-in on a free loopback port, with the app's base URL pointed at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        const val INVITE = "TEST-INVITE"
        val server: BackendServer by lazy { BackendServer(setOf(INVITE)).start() }
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** What the app left uncaught on the main thread (on a device, a crash). */
    private val crashes = mutableListOf<Throwable>()

    @Before
    fun pointAppAtServer() {
        BuildConfig.API_BASE_URL = "http://127.0.0.1:${server.port}/api/"
        ApiClient.init(app)
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
    }

    @After
    fun failOnCrash() = crashes.firstOrNull()?.let { throw it } ?: Unit

    /** The code in the stand-in's latest email. */
    fun lastCode(): String = Regex("\\d{6}").find(server.outbox.last().body)!!.value

    /** Creates an account through the API and stores its session, as a login would. */
    fun signUp(name: String = "user${System.nanoTime()}", password: String = "secret1"): AuthResult = runBlocking {
        ApiClient.service.requestEmailVerification(mapOf("username" to name, "email" to "$name@example.com", "invite_code" to INVITE))
        val auth = ApiClient.service.register(mapOf("username" to name, "password" to password,
            "email" to "$name@example.com", "code" to lastCode(), "invite_code" to INVITE)).data!!
        SessionManager.saveSession(app, auth.token, auth.user_id, auth.username, auth.preferred_currency)
        auth
    }

    /** Launches the app as its launcher does, following AuthActivity to MainActivity if it goes there. */
    fun startApp(): AppCompatActivity {
        val auth = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        val next = shadowOf(auth).nextStartedActivity ?: return auth
        shadowOf(auth).clearNextStartedActivities()
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    /** This view and every view under it of the given type. */
    fun <T : View> View.views(type: Class<T>): List<T> =
        listOfNotNull(type.takeIf { it.isInstance(this) }?.cast(this)) +
            ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).views(type) } } ?: emptyList())

    /** Runs the main looper (16 ms frames) until the condition holds, while requests run on their threads. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; latest toast: ${ShadowToast.getTextOfLatestToast()}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(5)
        }
    }
}
