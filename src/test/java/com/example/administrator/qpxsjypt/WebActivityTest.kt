package com.example.administrator.qpxsjypt

import android.content.Intent
import android.view.KeyEvent

import com.example.administrator.qpxsjypt.activity.GuanggaoActivity11
import com.example.administrator.qpxsjypt.activity.WebActivity
import com.example.administrator.qpxsjypt.utils.ConfigParams
import com.example.administrator.qpxsjypt.utils.JsApi

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

import wendu.dsbridge.DWebView

class WebActivityTest : AppTest() {

    @Test
    fun pagesLoadTheLinkWithJsApiGoBackThroughHistoryAndReleaseTheView() {
        signIn()
        val link = "pages/index/purchaseDetail?lang=1&id=1&userId=1&idAndroid=0"
        for (type in listOf(WebActivity::class.java, GuanggaoActivity11::class.java)) {
            val controller = start(type, Intent(app, type).putExtra("link", link))
            val page = controller.get()
            val web = shadowOf(page.findViewById<DWebView>(R.id.web_h5))
            assertEquals(ConfigParams.html5Url + link, web.lastLoadedUrl)
            assertTrue(web.getJavascriptInterface("_dsb") is JsApi)

            val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
            web.setCanGoBack(true)
            assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back))
            assertEquals(1, web.goBackInvocations)
            assertFalse(page.isFinishing)
            web.setCanGoBack(false)
            assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back))
            assertEquals(1, web.goBackInvocations)
            assertTrue(page.isFinishing)

            controller.destroy()
            assertTrue(web.wasDestroyCalled())
            assertNull(page.findViewById<DWebView>(R.id.web_h5))
        }
    }
}
