/*
 * Application subclass whose onCreate only calls the base implementation.
 */
package com.example.administrator.qpxsjypt

import android.app.Application

class App : Application(){

    override fun onCreate() {
        super.onCreate()
    }


}
