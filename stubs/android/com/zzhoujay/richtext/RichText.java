// Stand-in for the RichText class of the com.zzhoujay.richtext library, which no registry here
// serves: renders an HTML string into a TextView, here by handing on to android.text.Html.
package com.zzhoujay.richtext;

import android.text.Html;
import android.widget.TextView;

public class RichText {
    private final String html;

    private RichText(String html) {
        this.html = html;
    }

    /** Returns a RichText holding the given HTML, ready to be shown with {@link #into}. */
    public static RichText fromHtml(String html) {
        return new RichText(html);
    }

    /** Renders the HTML and sets it as the text of textView (empty text for null HTML). */
    public void into(TextView textView) {
        if (html == null) {
            textView.setText("");
        } else {
            textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        }
    }
}
