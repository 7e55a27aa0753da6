package com.example.administrator.qpxsjypt

import android.app.Activity
import android.os.Looper

import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

import java.time.Duration

/**
 * The README's start example (not part of the test run): starts the activity the manifest names
 * as launcher, lets the splash time pass and prints the screen reached with its visible texts.
 */
class StartApp : AppTest() {

    @Test
    fun start() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(activityClass(launch.component!!.className), launch).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val next = nextStarted(splash)!!
        val screen = Robolectric.buildActivity(activityClass(next.component!!.className), next).setup().visible().get()
        println("Launcher: " + splash.javaClass.simpleName + " -> reached " + screen.javaClass.simpleName)
        texts(screen.window.decorView).forEach { println("  " + it) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun activityClass(name: String) = Class.forName(name) as Class<Activity>
}
