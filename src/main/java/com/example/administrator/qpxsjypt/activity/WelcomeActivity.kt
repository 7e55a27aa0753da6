/*
 * Splash screen that reads the saved user id into ConfigParams.userId, then moves to login or the
 * main screen either after a 3000 ms delay or on tapping iv_jump. Both paths end in initActivity,
 * whose isOpen flag keeps the delayed path from starting a second screen.
 */
package com.example.administrator.qpxsjypt.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.example.administrator.qpxsjypt.R
import com.example.administrator.qpxsjypt.base.BGBaseActivity
import com.example.administrator.qpxsjypt.utils.ConfigParams

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class WelcomeActivity: BGBaseActivity() {

    var sp : SharedPreferences? = null
    var isOpen : Boolean? = false
    private var job : Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        sp = getSharedPreferences("app", Context.MODE_PRIVATE)
        // -1 is the default when no user id is stored, and initActivity treats it as not logged
        // in.
        ConfigParams.userId = sp!!.getInt("userId",-1)
        findViewById<ImageView>(R.id.iv_jump).setOnClickListener(View.OnClickListener {
            // Disabled on the first tap so a double tap cannot start two screens.
            findViewById<ImageView>(R.id.iv_jump).isClickable=false
            initActivity()
        })
        if (!isOpen!!) {
            // After 3000 ms the app moves on by itself unless a tap already did so or the
            // screen was closed.
            job = GlobalScope.launch(Dispatchers.Main) {
                delay(3000)
                // skip if the user already jumped ahead
                if (isOpen == false) {
                    initActivity()
                }
            }
        }

    }
    override fun onDestroy() {
        // Cancelling keeps the coroutine from calling initActivity on a destroyed activity.
        job?.cancel()
        super.onDestroy()
    }

    private fun initActivity() {
        // Set first, so the timer's check sees the jump; both branches finish, so back does not
        // return here.
        isOpen = true
        if (ConfigParams.userId == -1) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }else{
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }
}
