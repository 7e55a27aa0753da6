package com.example.administrator.qpxsjypt

import android.os.Looper

import com.example.administrator.qpxsjypt.activity.LoginActivity
import com.example.administrator.qpxsjypt.activity.MainActivity
import com.example.administrator.qpxsjypt.activity.WelcomeActivity

import com.google.android.material.tabs.TabLayout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

import java.time.Duration

class WelcomeActivityTest : AppTest() {

    @Test
    fun withoutUserTheSplashOpensLoginAfterThreeSeconds() {
        val splash = start(WelcomeActivity::class.java).get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertNull(nextStarted(splash))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(LoginActivity::class.java.name, nextStarted(splash)!!.component!!.className)
    }

    @Test
    fun withStoredUserTheSplashOpensMainWithThreeTabs() {
        signIn()
        val splash = start(WelcomeActivity::class.java).get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val next = nextStarted(splash)!!
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = start(MainActivity::class.java, next).get()
        assertEquals(3, main.findViewById<TabLayout>(R.id.tablayout).tabCount)
    }

    @Test
    fun backOnTheSplashOpensNothingLater() {
        val controller = start(WelcomeActivity::class.java)
        controller.get().onBackPressed()
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(nextStarted(controller.get()))
    }

    @Test
    fun skipAndTimerOpenOneScreen() {
        val splash = start(WelcomeActivity::class.java).get()
        click(splash, R.id.iv_jump)
        assertEquals(LoginActivity::class.java.name, nextStarted(splash)!!.component!!.className)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(nextStarted(splash))
    }
}
