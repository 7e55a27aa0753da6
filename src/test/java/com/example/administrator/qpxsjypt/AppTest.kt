package com.example.administrator.qpxsjypt

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import backend.BackendServer

import com.example.administrator.qpxsjypt.utils.ConfigParams
import com.example.administrator.qpxsjypt.utils.LanguageUtil

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * Runs each test against a fresh backend stand-in, with the app's shared settings reset.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: BackendServer
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        server = BackendServer.start(0)
        ConfigParams.baseUrl = "http://localhost:" + server.port()
        ConfigParams.userId = -1
        ConfigParams.zhEn = 1
        LanguageUtil.getInstance().set("Chinese")
    }

    @After
    fun stopBackend() {
        server.stop()
    }

    /** The stand-in's own list of that name, to serve other data than it starts with. */
    @Suppress("UNCHECKED_CAST")
    fun <T> serverList(name: String) = BackendServer::class.java.getDeclaredField(name).apply { isAccessible = true }.get(server) as MutableList<T>

    /** Stores a signed-in user as LoginActivity does. */
    fun signIn(userId: Int = 1, mobile: String = "13800000001") {
        app.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putInt("userId", userId).putString("mobile", mobile).commit()
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): ActivityController<T> =
            Robolectric.buildActivity(type, intent ?: Intent(app, type)).setup()

    /** Runs the main looper until the condition holds, while the app's HTTP calls come back. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in time")
            Thread.sleep(20)
        }
    }

    fun waitForToast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun assertOpens(activity: Activity, type: Class<*>, link: String?) {
        val intent = nextStarted(activity)!!
        assertEquals(type.name, intent.component!!.className)
        assertEquals(link, intent.getStringExtra("link"))
    }

    /** The address Glide was asked to load into the view. */
    fun glideModel(view: View): Any? = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)!!
            .let { request -> request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request) }

    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotEmpty() }
        else -> emptyList()
    }
}
