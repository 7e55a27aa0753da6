package com.example.administrator.qpxsjypt.base

import android.content.Context
import android.content.res.Configuration

import androidx.appcompat.app.AppCompatActivity

import com.example.administrator.qpxsjypt.utils.LanguageUtil

/**
 * Base of the app's screens: each one shows its strings in the language LanguageUtil holds.
 */
open class BGBaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        val config = Configuration(newBase.resources.configuration)
        config.setLocale(LanguageUtil.locale())
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }
}
