/*
 * Walks the text from tag to tag, localising the text between tags and copying each tag unchanged.
 */
package unnamed;

/**
 * Puts the digits of an HTML text in a language's numerals, in its text only: tags and their
 * attributes (sizes, colours) keep their Latin digits.
 */
public class TextConverter {
    /** A Language ordinal, or -1 for the configured language (see PersianTextUtils.localize). */
    public final int language;

    public TextConverter(int language) {
        this.language = language;
    }

    public String convert(String html) {
        StringBuilder out = new StringBuilder(html.length());
        int start = 0;
        while (start < html.length()) {
            int tag = html.indexOf('<', start);
            if (tag < 0) {
                tag = html.length();
            }
            // Example: "<font size=2>12</font>" copies the opening tag, localises "12", then
            // copies "</font>"; an empty string returns "".
            out.append(PersianTextUtils.localize(html.substring(start, tag), language));
            if (tag == html.length()) {
                break;
            }
            int end = html.indexOf('>', tag);
            // A '<' with no closing '>' makes the rest of the text one tag, which is copied as it
            // is.
            end = end < 0 ? html.length() : end + 1;
            out.append(html, tag, end);
            start = end;
        }
        return out.toString();
    }
}
