// Stand-in for the DWebView of the wendu.dsbridge library, which no registry here serves: a
// WebView that exposes Java objects to the page's JavaScript under a namespace, here by handing
// on to WebView.addJavascriptInterface.
package wendu.dsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class DWebView extends WebView {
    /** JavaScript name used for an object added with no namespace. */
    private static final String DEFAULT_NAME = "_dsb";

    public DWebView(Context context) {
        super(context);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes object's @JavascriptInterface methods callable from the page under namespace. */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptObject(Object object, String namespace) {
        addJavascriptInterface(object, namespace == null || namespace.isEmpty() ? DEFAULT_NAME : namespace);
    }
}
