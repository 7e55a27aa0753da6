package com.example.administrator.qpxsjypt.utils

import android.content.Context

import java.util.Locale

/**
 * Holds the app's language, "Chinese" (the start) or "English".
 */
object LanguageUtil {
    private val language: ThreadLocal<String> = ThreadLocal.withInitial { "Chinese" }

    fun getInstance(): ThreadLocal<String> = language

    /**
     * Sets the language and the app resources' locale. Given getInstance() itself, it switches to
     * the other language.
     */
    fun settingLanguage(context: Context?, language: Any) {
        if (language === this.language) {
            this.language.set(if ("English" == this.language.get()) "Chinese" else "English")
        } else {
            this.language.set(language as String)
        }
        Locale.setDefault(locale())
        val resources = context?.applicationContext?.resources ?: return
        val config = resources.configuration
        config.setLocale(locale())
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    fun locale(): Locale = if ("English" == language.get()) Locale.ENGLISH else Locale.SIMPLIFIED_CHINESE
}
