package com.example.administrator.qpxsjypt.utils

import android.app.Activity

/**
 * The object WebActivity hands to the page's JavaScript through DSBridge; it offers no calls yet.
 */
class JsApi(val activity: Activity)
