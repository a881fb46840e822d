/*
 * Converts book markup into a Spannable with a pull parser. Each start tag pushes an Element
 * recording where its text begins, and close pops it to span the text appended since then. Blocks
 * force line breaks, story wrappers get StoryStyleSpan and their direct children StorySpan, page
 * markers leave zero-width PageSpan marks, and images become linked ImageSpans. Any parse failure
 * falls back to Html.fromHtml on the raw markup, which loses all of these custom spans.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Xml;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

import org.valrito.nbk.domain.Story;
import org.xmlpull.v1.XmlPullParser;

/**
 * Renders a book's markup. The stories of a page come wrapped in maintext, footnotes and taliqe
 * elements, each top-level element in them being one item; inside, p and h1..h3 make paragraphs,
 * b, i, u and sup style text, br breaks a line, a href links, img src shows an image of the book
 * and page id marks where the page of that id begins.
 */
public class HtmlRenderer implements TextBuilder {

    /** Spans one item of a story. */
    public static class StorySpan {
        public final Story story;

        public StorySpan(Story story) {
            this.story = story;
        }
    }

    /** Spans a whole story of a page and sets its text size. */
    public static class StoryStyleSpan extends RelativeSizeSpan {
        public final Story story;

        public StoryStyleSpan(Story story) {
            // Main text keeps the base size, while footnotes and taliqe shrink to 85%.
            super(story == Story.MainText ? 1f : 0.85f);
            this.story = story;
        }
    }

    /** Marks where the page of the given id begins. */
    public static class PageSpan {
        public final int page;

        public PageSpan(int page) {
            this.page = page;
        }
    }

    /**
     * Used only for resources when image files are turned into drawables.
     */
    public final Context context;

    public HtmlRenderer(Context context) {
        this.context = context;
    }

    /** An element being rendered: its name, where its text begins and its story, if any. */
    public static class Element {
        public final String name;
        /**
         * This is an offset into the output text; close spans from here to the end of the text at
         * the time the element closes.
         */
        public final int start;
        /**
         * Set for story wrappers and their direct children, and null everywhere else.
         */
        public final Story story;

        public Element(String name, int start, Story story) {
            this.name = name;
            this.start = start;
            this.story = story;
        }
    }

    @Override
    public Spannable render(String markup, LayoutDirection direction, TextOptions options) {
        // Null markup renders as empty text.
        if (markup == null) {
            markup = "";
        }
        // Marks are stripped only when bit 2 of flags is set and bit 1 is clear. For example,
        // flags 2 strips and flags 3 does not; a null direction never strips.
        boolean stripDiacritics = direction != null && (direction.flags & 2) != 0 && (direction.flags & 1) == 0;
        SpannableStringBuilder text = new SpannableStringBuilder();
        Deque<Element> open = new ArrayDeque<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A single root lets markup with several top-level elements, or bare text, parse as
            // one document. The root is pushed and popped like any other element.
            parser.setInput(new StringReader("<root>" + markup + "</root>"));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    Element parent = open.peek();
                    Story story = storyOf(name);
                    // Only a direct child of a wrapper inherits the story. Deeper elements keep
                    // null, so only whole items get a StorySpan.
                    if (story == null && parent != null && parent.story != null && storyOf(parent.name) != null) {
                        // a top-level element of a story is one of its items
                        story = parent.story;
                    }
                    if (isBlock(name)) {
                        // breakLine adds nothing at the start of the text or after an existing
                        // newline, so nested blocks do not stack blank lines.
                        breakLine(text);
                    }
                    if ("br".equals(name)) {
                        text.append('\n');
                    } else if ("img".equals(name)) {
                        appendImage(text, parser.getAttributeValue(null, "src"), options);
                    } else if ("page".equals(name)) {
                        String id = parser.getAttributeValue(null, "id");
                        if (id != null) {
                            // The zero-width MARK_MARK span stays at this offset as more text is
                            // appended. A non-numeric id throws and sends the whole render to the
                            // fallback.
                            text.setSpan(new PageSpan(Integer.parseInt(id.trim())), text.length(), text.length(),
                                    Spanned.SPAN_MARK_MARK);
                        }
                    }
                    String href = "a".equals(name) ? parser.getAttributeValue(null, "href") : null;
                    // The href travels inside the element name as "a:" plus the target, so close
                    // can rebuild the URLSpan. An a without href is pushed as plain "a" and gets
                    // no span.
                    open.push(new Element(href != null ? "a:" + href : name, text.length(), story));
                } else if (event == XmlPullParser.TEXT) {
                    // Runs of whitespace, including newlines in the source, collapse to one space.
                    String chars = parser.getText().replaceAll("\\s+", " ");
                    // At the very start, or right after a newline, text such as "\n  word"
                    // collapses to " word" and then becomes "word". Text that is only whitespace
                    // vanishes.
                    if (text.length() == 0 || text.charAt(text.length() - 1) == '\n') {
                        // no blank at the start of a line
                        chars = chars.trim().isEmpty() ? "" : chars.replaceAll("^ ", "");
                    }
                    if (stripDiacritics) {
                        chars = chars.replaceAll("[\\u064B-\\u0652\\u0670]", "");
                    }
                    text.append(chars);
                } else if (event == XmlPullParser.END_TAG) {
                    // Every end tag pops the element of its own start tag; mismatched tags make
                    // the parser throw, which leads to the fallback.
                    Element element = open.pop();
                    close(text, element, open.peek());
                }
            }
        } catch (Exception e) {
            // On any exception, the partly built text is thrown away.
            return new SpannableStringBuilder(Html.fromHtml(markup));
        }
        // no empty line after the last paragraph
        if (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
            // Only one trailing newline can be present, because breakLine never adds a second one.
            text.delete(text.length() - 1, text.length());
        }
        return text;
    }

    /**
     * Maps the three wrapper names to their Story and gives null for any other name. isBlock and
     * close use this to tell wrappers apart.
     */
    public static Story storyOf(String name) {
        switch (name) {
            case "maintext":
                return Story.MainText;
            case "footnotes":
                return Story.Footnote;
            case "taliqe":
                return Story.Taliqe;
            default:
                return null;
        }
    }

    public static boolean isBlock(String name) {
        return name.equals("p") || name.equals("h1") || name.equals("h2") || name.equals("h3")
                || storyOf(name) != null;
    }

    /**
     * Adds at most one newline, and none at the start, so empty paragraphs leave no blank lines.
     */
    public static void breakLine(SpannableStringBuilder text) {
        if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
            text.append('\n');
        }
    }

    public final void close(SpannableStringBuilder text, Element element, Element parent) {
        // Clamped so the span range is always within the current text.
        int start = Math.min(element.start, text.length());
        int end = text.length();
        String name = element.name;
        if (name.startsWith("a:")) {
            setSpan(text, new URLSpan(name.substring(2)), start, end);
        } else {
            switch (name) {
                case "b":
                case "strong":
                    setSpan(text, new StyleSpan(Typeface.BOLD), start, end);
                    break;
                case "i":
                case "em":
                    setSpan(text, new StyleSpan(Typeface.ITALIC), start, end);
                    break;
                case "u":
                    setSpan(text, new UnderlineSpan(), start, end);
                    break;
                case "sup":
                    setSpan(text, new SuperscriptSpan(), start, end);
                    setSpan(text, new RelativeSizeSpan(0.7f), start, end);
                    break;
                case "h1":
                case "h2":
                case "h3":
                    // For example, h2 gets bold, 1.2 times the size and centred alignment.
                    float size = name.equals("h1") ? 1.4f : name.equals("h2") ? 1.2f : 1.1f;
                    setSpan(text, new StyleSpan(Typeface.BOLD), start, end);
                    setSpan(text, new RelativeSizeSpan(size), start, end);
                    setSpan(text, new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), start, end);
                    break;
                default:
                    break;
            }
        }
        // Wrappers get StoryStyleSpan over their whole content, and direct children of a wrapper
        // get StorySpan marking one item.
        if (storyOf(name) != null) {
            setSpan(text, new StoryStyleSpan(element.story), start, end);
        } else if (element.story != null && parent != null && storyOf(parent.name) != null) {
            setSpan(text, new StorySpan(element.story), start, end);
        }
        // Closing a block ends its line too, so the text that follows starts on a new line.
        if (isBlock(name)) {
            breakLine(text);
        }
    }

    public static void setSpan(SpannableStringBuilder text, Object span, int start, int end) {
        // Empty elements such as <b></b> get a zero-width mark, because the platform rejects a
        // zero-length SPAN_EXCLUSIVE_EXCLUSIVE span.
        text.setSpan(span, start, end, start == end ? Spanned.SPAN_MARK_MARK : Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** Shows the book's image of the name, as a link that opens it; nothing when it is missing. */
    public final void appendImage(SpannableStringBuilder text, String src, TextOptions options) {
        if (src == null || options == null) {
            return;
        }
        File file = options.getFile(src);
        // decodeFile gives null for a missing or undecodable file, and then nothing is appended.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // The image is drawn at the bitmap's own pixel size, without scaling.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        int start = text.length();
        text.append('\uFFFC');
        text.setSpan(new ImageSpan(drawable), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new URLSpan("image://" + src), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
