/*
 * Builds an ArchiveInfo by streaming the document XML once through a pull parser, filling the
 * document's own fields and the nested Item for the book in the same pass. Title elements go into
 * the document's or the book's title map, depending on whether the parser is inside book. The
 * author element fills both the document and the book. The getters then read these fields, and a
 * title lookup falls back from the document to the book and then to the book's main title.
 */
package unnamed;

import android.util.Xml;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import org.valrito.nbk.domain.TitleType;
import org.xmlpull.v1.XmlPullParser;

/**
 * The document metadata of a book archive, parsed from its &lt;document&gt; XML:
 * <pre>
 * &lt;document id="DOC" serial="1" volume="1" pages="320" flags="0" modified="2020-01-31 10:00:00"&gt;
 *   &lt;title type="part"&gt;...&lt;/title&gt;
 *   &lt;book id="BOOK" language="fa" volumes="2"&gt;
 *     &lt;title type="main"&gt;...&lt;/title&gt; &lt;title type="short"&gt;...&lt;/title&gt;
 *     &lt;description&gt;...&lt;/description&gt;
 *   &lt;/book&gt;
 *   &lt;author code="A1"&gt;name&lt;/author&gt;
 *   &lt;publisher code="P1"&gt;name&lt;/publisher&gt;
 *   &lt;publish year="1398" secondary-year="2019"/&gt;
 * &lt;/document&gt;
 * </pre>
 */
public class ArchiveDocumentInfo implements ArchiveInfo {
    /**
     * Pattern of the modified attribute; toDate parses it with Locale.US in the device's default
     * time zone.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public String id;
    public int serialNo;
    public int volumeNumber;
    public int pageCount;
    public int flags;
    /**
     * Starts at the epoch (0 ms) and keeps it when the attribute is absent, so the constructor
     * never leaves it null.
     */
    public Date modifiedDate = new Date(0L);
    /**
     * Document-level titles, filled only by title elements outside book.
     */
    public final Map<TitleType, String> titles = new EnumMap<>(TitleType.class);
    /**
     * Created up front so book fields can be set as soon as the book element appears; getBookInfo
     * and getFormatInfo both return this same object.
     */
    public final Item book = new Item();
    /**
     * Null when the XML has no author element; otherwise the same Ref as book.author.
     */
    public Ref author;
    public Ref publisher;
    public String publishYear;
    public String secondaryPublishYear;

    /** A name with its code, such as an author or a publisher. */
    public static class Ref {
        public String name;
        public String code;

        public Ref(String name, String code) {
            this.name = name;
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        /**
         * Returns the same values as getName and getCode, for callers that read the Ref as an
         * author.
         */
        public String getAuthorName() {
            return name;
        }

        public String getAuthorId() {
            return code;
        }
    }

    /**
     * The book under which the document's files are filed: its id (the format code) and how many
     * volumes it has.
     */
    public static class BookFormatInfo {
        public String bookId;
        /**
         * One volume is kept when the book element has no volumes attribute.
         */
        public int volumeCount = 1;

        public String getBookId() {
            return bookId;
        }

        /**
         * The book id also serves as the format code.
         */
        public String getFormatCode() {
            return bookId;
        }

        public int getVolumeCount() {
            return volumeCount;
        }
    }

    /** The book (series) of the document. */
    public static class Item extends BookFormatInfo implements BookInfo {
        public String language;
        public String description;
        public Ref author;
        /**
         * Titles read inside the book element.
         */
        public final Map<TitleType, String> titles = new EnumMap<>(TitleType.class);

        public String getId() {
            return bookId;
        }

        public String getSeriesId() {
            return bookId;
        }

        @Override
        public String getLanguage() {
            return language;
        }

        @Override
        public String getTitle(TitleType type) {
            // A missing title of any type but MAIN falls back to MAIN; e.g. SHORT with only a MAIN
            // entry returns the main title, and MAIN itself may be null.
            String title = titles.get(type);
            return title != null || type == TitleType.MAIN ? title : titles.get(TitleType.MAIN);
        }

        @Override
        public String getDescription() {
            return description;
        }

        public Ref getAuthor() {
            return author;
        }

        /**
         * Returns the author Ref, the same as getAuthor.
         */
        public Ref getChapter() {
            return author;
        }
    }

    /** Parses the &lt;document&gt; XML; throws IllegalArgumentException when it is not valid. */
    public ArchiveDocumentInfo(String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // True between the start and end tags of book, and decides which map a title goes
            // into.
            boolean inBook = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // The end of book is checked before the START_TAG filter below, because that
                // filter skips every other event.
                if (event == XmlPullParser.END_TAG && "book".equals(parser.getName())) {
                    inBook = false;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // Unknown elements are ignored; a repeated element overwrites the value read
                // earlier.
                switch (parser.getName()) {
                    case "document":
                        id = parser.getAttributeValue(null, "id");
                        // A missing numeric attribute becomes 0; a non-numeric one throws
                        // NumberFormatException, which the catch turns into
                        // IllegalArgumentException.
                        serialNo = toInt(parser.getAttributeValue(null, "serial"));
                        volumeNumber = toInt(parser.getAttributeValue(null, "volume"));
                        pageCount = toInt(parser.getAttributeValue(null, "pages"));
                        flags = toInt(parser.getAttributeValue(null, "flags"));
                        modifiedDate = toDate(parser.getAttributeValue(null, "modified"));
                        break;
                    case "book":
                        inBook = true;
                        book.bookId = parser.getAttributeValue(null, "id");
                        book.language = parser.getAttributeValue(null, "language");
                        String volumes = parser.getAttributeValue(null, "volumes");
                        // An absent volumes attribute keeps 1, but an empty one gives 0, because
                        // toInt maps empty to 0.
                        book.volumeCount = volumes == null ? 1 : toInt(volumes);
                        break;
                    case "title":
                        // The title text is stored under its type in the book's map inside book,
                        // else in the document's; nextText consumes everything up to the title's
                        // end tag.
                        TitleType type = TitleType.fromValue(parser.getAttributeValue(null, "type"));
                        (inBook ? book.titles : titles).put(type, parser.nextText());
                        break;
                    case "description":
                        // A description anywhere in the document goes to the book.
                        book.description = parser.nextText();
                        break;
                    case "author":
                        // The code is read before nextText, which moves the parser past the start
                        // tag and its attributes.
                        String authorCode = parser.getAttributeValue(null, "code");
                        author = new Ref(parser.nextText(), authorCode);
                        // The document and the book share this one Ref.
                        book.author = author;
                        break;
                    case "publisher":
                        String publisherCode = parser.getAttributeValue(null, "code");
                        publisher = new Ref(parser.nextText(), publisherCode);
                        break;
                    case "publish":
                        publishYear = parser.getAttributeValue(null, "year");
                        secondaryPublishYear = parser.getAttributeValue(null, "secondary-year");
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Any parser, number or date failure comes out as IllegalArgumentException, with the
            // cause attached.
            throw new IllegalArgumentException("invalid document metadata: " + e.getMessage(), e);
        }
        // Checked after parsing, so XML that parses but lacks either id is still rejected.
        if (id == null || book.bookId == null) {
            throw new IllegalArgumentException("document metadata without document or book id");
        }
    }

    public static int toInt(String value) {
        // Null or empty gives 0, and surrounding spaces are trimmed, e.g. " 320 " gives 320; a
        // string of spaces only trims to empty and makes parseInt throw.
        return value == null || value.length() == 0 ? 0 : Integer.parseInt(value.trim());
    }

    public static Date toDate(String value) throws ParseException {
        // Null gives the epoch; a new formatter is built on each call, so no formatter state is
        // shared between callers.
        return value == null ? new Date(0L) : new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(value);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int getSerialNo() {
        return serialNo;
    }

    @Override
    public int getVolumeNumber() {
        return volumeNumber;
    }

    @Override
    public int getPageCount() {
        return pageCount;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public Date getModifiedDate() {
        return modifiedDate;
    }

    @Override
    public String getTitle(TitleType type) {
        // Document titles win; for any type but PART a missing one falls back to book.getTitle and
        // through it to the book's MAIN. E.g. MAIN absent at document level returns the book's
        // main title, while a missing PART stays null.
        String title = titles.get(type);
        return title != null || type == TitleType.PART ? title : book.getTitle(type);
    }

    @Override
    public Item getBookInfo() {
        return book;
    }

    @Override
    public BookFormatInfo getFormatInfo() {
        return book;
    }

    /**
     * Returns the author Ref; null when there is no author element.
     */
    @Override
    public Ref getChapterRef() {
        return author;
    }

    /**
     * Returns the publisher Ref; null when there is no publisher element.
     */
    @Override
    public Ref getVolumeInfo() {
        return publisher;
    }

    @Override
    public String getPublisher() {
        return publisher == null ? null : publisher.getName();
    }

    @Override
    public String getPublishYear() {
        return publishYear;
    }

    @Override
    public String getSecondaryPublishYear() {
        return secondaryPublishYear;
    }
}
