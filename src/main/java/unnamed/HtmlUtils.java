/*
 * Static helpers that produce HTML for web views: prepare wraps a fragment into a full
 * right-to-left page in the app's bundled font, and toHtml escapes plain text.
 */
package unnamed;

import android.text.TextUtils;

/**
 * Turns texts into the HTML pages that the app's web views show.
 */
public final class HtmlUtils {

    private HtmlUtils() {
    }

    /**
     * The html as a whole page: a fragment is wrapped in a right-to-left document in the app's
     * font; a text that is already a document is left as it is.
     */
    public static String prepare(String html) {
        // Any "<html" anywhere, in any letter case, counts as a full document. A null html throws
        // here.
        if (html.toLowerCase().contains("<html")) {
            return html;
        }
        return "<html><head><meta charset=\"utf-8\"/><style>"
                + "@font-face { font-family: 'default'; src: url('file:///android_asset/fonts/iran_sans_light.ttf') }"
                + "body { font-family: 'default'; direction: rtl; text-align: justify; line-height: 1.7; }"
                + "</style></head><body>" + html + "</body></html>";
    }

    /** Plain text as HTML: special characters escaped and line breaks kept; null gives "". */
    public static String toHtml(String text) {
        if (text == null) {
            return "";
        }
        // Line endings are normalized first so that a "\r\n" gives a single <br/>. For example,
        // "a<b\r\nc" becomes "a&lt;b<br/>c".
        return TextUtils.htmlEncode(text).replace("\r\n", "\n").replace("\n", "<br/>");
    }
}
