/*
 * Shows one page from the H5 site in a DWebView: the "link" extra is appended to
 * ConfigParams.html5Url, a JsApi bridge object is registered, and the page loads. The back key
 * moves through the WebView history before closing the screen. Teardown empties and detaches the
 * WebView before destroying it.
 */
package com.example.administrator.qpxsjypt.activity

import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity

import butterknife.BindView
import butterknife.ButterKnife

import com.example.administrator.qpxsjypt.R
import com.example.administrator.qpxsjypt.utils.ConfigParams
import com.example.administrator.qpxsjypt.utils.JsApi

import wendu.dsbridge.DWebView

open class WebActivity : AppCompatActivity(){

    @BindView(R.id.web_h5) lateinit var webH5 : DWebView
    var sLink : String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = this@WebActivity.window.decorView
            val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            decorView.systemUiVisibility = option
            window.statusBarColor = resources.getColor(R.color.white)
        }
        setContentView(R.layout.activity_web)

        ButterKnife.bind(this)

        sLink = intent.getStringExtra("link")


        // This is a static setting, so it applies to every WebView in the process, not just this
        // one. Only a debuggable build turns it on.
        DWebView.setWebContentsDebuggingEnabled(applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)

        // Registered before loadUrl so the bridge exists when the page's scripts first run.
        webH5.addJavascriptObject(JsApi(this), null)
        webH5.loadUrl(ConfigParams.html5Url + sLink)

    }

    override fun onDestroy() {
        // The page and history are blanked first, then the view is removed from its parent, so
        // nothing is still attached when destroy releases it.
        webH5.loadDataWithBaseURL(null,"","text/html","utf-8",null)
        webH5.clearHistory()
        (webH5.getParent() as ViewGroup).removeView(webH5)
        webH5.destroy()//释放现有的webview
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(webH5.canGoBack()){
                webH5.goBack()
            } else {
                finish()
            }
            // Returning true consumes back in both branches; any other key returns false.
            return true
        }
        return false
    }

}
