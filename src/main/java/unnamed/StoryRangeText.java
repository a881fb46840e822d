/*
 * Models a span of one story's markup that runs from an offset in a start section to an offset in
 * an end section, and extracts its text and its nearest earlier bookmark or table-of-contents
 * entry. queryItems loads the sections, either the single start section or those whose Id lies
 * between the two ends. getText then cuts the end section at endOffset and the start section at
 * startOffset through closeOpenTags, so that each cut piece keeps balanced tags. getPlainText
 * strips the tags from that markup. findPreviousRef and findPreviousMark use getPlainText to test
 * whether only whitespace separates the start from a candidate position. isInvalid guards each of
 * these operations.
 */
package unnamed;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.IOException;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.valrito.nbk.domain.Story;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StoryRangeText implements DocumentRange {

    public Story story;
    public DbSection startItem;
    public int startOffset;
    public DbSection endItem;
    public int endOffset;

    public StoryRangeText() {
    }

    /**
     * When both ends are given they must belong to the same story, otherwise the constructor
     * throws. If either end is null, story stays null, so isInvalid reports the range as invalid.
     */
    public StoryRangeText(DbSection startItem, int startOffset, DbSection endItem, int endOffset) {
        if(startItem!=null && endItem!=null){
            if(startItem.getStory().equals(endItem.getStory())) {
                this.story = startItem.getStory();
            }else {
                throw new IllegalArgumentException("startItem and lastItems should be in the same Story");
            }
        }
        this.startItem = startItem;
        this.startOffset = startOffset;

        this.endItem = endItem;
        this.endOffset = endOffset;
    }

    @Override
    public String getText() {
        if (isInvalid()){
            return "";
        }
        List<DbSection> dbSections = queryItems();


        // Each loaded section's markup is appended in the order queryItems returns the sections.
        // Sections are matched to the two ends by id.
        String content = "";
        for (int i = 0; i < dbSections.size(); i++) {

            String itemContent = dbSections.get(i).getContent();

            // The end cut runs before the start cut. For a single-section range, the end cut keeps
            // [0, endOffset) and only appends closing tags, so startOffset still points at the
            // same spot for the start cut that follows.
            if (!StringUtils.isEmpty(itemContent) && dbSections.get(i).getId() == endItem.getId()){
                itemContent = closeOpenTags(itemContent, 0, endOffset, false);
            }
            // With reopen set, only the part from startOffset on is kept, preceded by tags that
            // reopen the elements still open at that point.
            if (!StringUtils.isEmpty(itemContent) && dbSections.get(i).getId() == startItem.getId()){
                itemContent = closeOpenTags(itemContent, 0, startOffset, true);
            }

            content = MessageBuilder.newBuilderOf(content)
                                    .append(itemContent)
                                    .toString();
        }


        return content;
    }

    @Override
    public List<ContentItem> wrapItems() {
        return new ListWrapper<>(queryItems());
    }

    /**
     * Returns an empty list when the range is invalid, and null if the query throws. The query
     * selects by Id range, inclusive at both ends, while isInvalid compares getOrder.
     */
    public final List<DbSection> queryItems() {
        if (!isInvalid()) {
            List<DbSection> dbSections = null;

            if (startItem.equals(endItem)) {
                dbSections = Arrays.asList(startItem);
            } else {
                try {
                    Dao<DbSection, Long> sectionDao = startItem.getDao();
                    QueryBuilder<DbSection, Long> queryBuilder = sectionDao.queryBuilder();
                    queryBuilder.where()
                                .ge("Id", startItem.getId())
                                .and()
                                .le("Id", endItem.getId());

                    dbSections = queryBuilder.query();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            return dbSections;
        } else {
            return Collections.emptyList();
        }

    }

    /**
     * Drops everything between '<' and '>' and decodes the five basic XML entities. For example
     * "<b>a&amp;b</b>" gives "a&b".
     */
    public String getPlainText() {
        String text = getText();

        int nestingLevel = 0;
        int len = text.length();


        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < len; i++) {

            char currentChar = text.charAt(i);
            switch (currentChar) {
                // Text is kept only while the count of '<' minus '>' is zero, so everything inside
                // a tag is skipped.
                case '<':
                    nestingLevel++;
                    break;
                case '>':
                    nestingLevel--;
                    break;
                default:
                    if (nestingLevel == 0) {

                        // Known entities are decoded; any other '&' is dropped.
                        if (currentChar == '&') {

                            if (text.startsWith("&amp;", i)) {
                                builder.append('&');
                                // The skip together with the loop's i++ passes over all five
                                // characters of "&amp;"; each branch below skips its entity's
                                // length minus one in the same way.
                                i += 4;
                                continue;
                            } else if (text.startsWith("&apos;", i)) {
                                builder.append('\'');
                                i += 5;
                                continue;
                            } else if (text.startsWith("&quot;", i)) {
                                builder.append('\"');
                                i += 5;
                                continue;
                            } else if (text.startsWith("&gt;", i)) {
                                builder.append('>');
                                i += 3;
                                continue;
                            } else if (text.startsWith("&lt;", i)) {
                                builder.append('<');
                                i += 3;
                                continue;
                            }
                        } else {
                            builder.append(currentChar);
                        }
                    }

            }
        }

        text = builder.toString();
        return text;
    }

    /**
     * Walks the ItemPositions of the start section in the order the query returns them. Each
     * position at or before startOffset, or after it with only whitespace in between, becomes the
     * candidate bookmark. The first position that has visible text in between ends the walk. If no
     * candidate is found, the bookmark of the first position from an earlier section, taken in
     * descending DocItemId, is used. Returns null when the range is invalid or the query fails.
     */
    public Page findPreviousRef() {
        if (!isInvalid()) {
            try {

                Dao<ItemPosition, Long> positionDao = DaoManager.createDao(startItem.getDao().getConnectionSource(), ItemPosition.class);
                QueryBuilder<ItemPosition, Long> positionBuilder = positionDao.queryBuilder();
                positionBuilder.where().eq("DocItemId", startItem);

                Iterator<ItemPosition> iterator = positionBuilder.query()
                                                                 .iterator();


                DbPage currentBookmark = null;
                while (iterator.hasNext()) {
                    ItemPosition position = iterator.next();
                    if (position.getOffset() > startOffset) {

                        // Builds a sub-range within the start section, from startOffset to the
                        // position's offset. It is valid because that offset is greater than
                        // startOffset.
                        StoryRangeText firstHalf = new StoryRangeText(startItem, startOffset, startItem,
                                                                      position.getOffset());
                        String plainText = firstHalf.getPlainText();
                        plainText = plainText.trim();

                        if (plainText.length() != 0) {
                            break;
                        } else {
                            currentBookmark = position.getBookmark();
                        }
                    } else {
                        currentBookmark = position.getBookmark();
                    }
                }

                if (currentBookmark == null) {
                    Dao<ItemPosition, Long> dao = DaoManager.createDao(startItem.getDao()
                                                                                .getConnectionSource(), ItemPosition.class);
                    QueryBuilder<ItemPosition, Long> queryBuilder = dao.queryBuilder();
                    Where<ItemPosition, Long> where = queryBuilder.where();
                    where.lt("DocItemId", startItem);
                    queryBuilder.orderBy("DocItemId", false);
                    ItemPosition first = queryBuilder.queryForFirst();
                    return first.getBookmark();
                }
                return currentBookmark;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Follows the same scan as findPreviousRef over TocEntry start offsets, but returns the entry
     * itself. When neither the start section nor an earlier section yields one, it falls back to
     * the entry with id 1.
     */
    public BookTree findPreviousMark() {
        BookTree currentMark = null;
        if (!isInvalid()) {
            try {

                Dao<TocEntry, Long> tocDao = DaoManager.createDao(startItem.getDao().getConnectionSource(), TocEntry.class);
                QueryBuilder<TocEntry, Long> positionBuilder = tocDao.queryBuilder();
                positionBuilder.where().eq("DocItemId", startItem);

                Iterator<TocEntry> iterator = positionBuilder.query()
                                                             .iterator();


                TocEntry currrent = null;
                while (iterator.hasNext()) {
                    TocEntry position = iterator.next();
                    if (position.getStartOffset() > startOffset) {

                        StoryRangeText firstHalf = new StoryRangeText(startItem, startOffset, startItem,
                                                                      position.getStartOffset());
                        String plainText = firstHalf.getPlainText();
                        plainText = plainText.trim();

                        if (plainText.length() != 0) {
                            break;
                        } else {
                            currrent = position;
                        }
                    } else {
                        currrent = position;
                    }
                }

                if (currrent == null) {
                    Dao<TocEntry, Integer> dao = DaoManager.createDao(startItem.getDao()
                                                                               .getConnectionSource(), TocEntry.class);
                    QueryBuilder<TocEntry, Integer> queryBuilder = dao.queryBuilder();
                    Where<TocEntry, Integer> where = queryBuilder.where();
                    where.lt("DocItemId", startItem);
                    queryBuilder.orderBy("DocItemId", false);
                    TocEntry first = queryBuilder.queryForFirst();
                    if (first == null) {
                        first = dao.queryForId(1);
                    }
                    return first;
                }else {
                     currentMark = currrent;
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return currentMark;
    }

    /**
     * An empty range counts as invalid: for example, start and end in the section of order 3, both
     * at offset 10. It is also invalid when the end lies in a section ordered before the start,
     * when an end is missing, or when story is unset, as after the no-argument constructor.
     */
    public boolean isInvalid() {
        return startItem == null || endItem == null || story == null ||
               (endItem.getOrder() < startItem.getOrder() || (endItem.getOrder() == startItem.getOrder() && endOffset <= startOffset));
    }

    // Parses the cut fragment; a parse error leaves the still-open elements on the handler's stack,
    // which are then closed after the fragment or reopened in front of the remaining content.
    public final String closeOpenTags(String content, int from, int to, boolean reopen) {
        TagStackHandler handler = new TagStackHandler();

        // Only the characters in [from, to) are parsed; the text after `to` is used only when
        // reopening.
        String substring = content.substring(from, to);

        StringReader input = new StringReader(MessageBuilder.concatTwo("<fragment>", substring));

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException | SAXException ignored) {
                // The parser does not support these features; keep its defaults.
            }
            factory.newSAXParser()
                   .parse(new InputSource(input), handler);
        } catch (SAXException e) {
            // The fragment is wrapped in a root that is never closed, so the parse always ends
            // here; that root is dropped from the stack before the branches below.
            Stack<ElementInfo> openElements = handler.openElements;
            openElements.remove(0);
            String tagsToClose = "";
            // The stack is popped innermost-first and each opening tag is put in front of the ones
            // already built, so the outermost comes first. For open elements b then i, the result
            // is "<b><i>". Attribute order follows HashMap iteration.
            if (reopen) {
                while (!openElements.isEmpty()) {
                    ElementInfo peek = openElements.pop();
                    String tagString = MessageBuilder.newBuilderOf("<").append(peek.name)
                                                                       .toString();
                    HashMap<String, String> attributes = new HashMap<>(peek.attributes);
                    for (Map.Entry<String, String> attr : attributes.entrySet()) {
                        StringBuilder attrBuilder = MessageBuilder.newBuilderOfTwo(tagString, " ").append(attr.getKey())
                                                                                                  .append("=\"");

                        tagString = MessageBuilder.appendTwoStrings(attrBuilder, attr.getValue(), "\"");
                    }
                    tagString = MessageBuilder.concatTwo(MessageBuilder.concatTwo(tagString, ">"), tagsToClose);
                    tagsToClose = tagString;
                }

            } else {
                // Closing tags are appended innermost-first, so open elements b then i give
                // "</i></b>".
                while (!openElements.isEmpty()) {
                    ElementInfo peek = openElements.pop();
                    tagsToClose = MessageBuilder.appendTwoStrings(MessageBuilder.newBuilderOfTwo(tagsToClose, "</"), peek.name, ">");
                }
            }

            // Without reopen, the result is the fragment plus its closing tags. With reopen, the
            // fragment is dropped and the result is the reopening tags plus content from `to` to
            // the end, so `from` plays no part.
            if (!reopen) {
                substring = MessageBuilder.concatTwo(substring, tagsToClose);
            } else {
                substring = MessageBuilder.newBuilderOf(tagsToClose)
                        .append(content.substring(to, content.length()))
                        .toString();
            }

        } catch (ParserConfigurationException e) {
            // On a parser configuration or I/O error, the raw substring is returned without any
            // added tags.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return substring;
    }

    /**
     * Copies the qualified names and values of the attributes while the start callback runs, since
     * a SAX Attributes object is only valid during that callback.
     */
    public static class ElementInfo {
        public Map<String, String> attributes = new HashMap<>();
        public String name;

        public ElementInfo(String name, Attributes attrs) {
            this.name = name;
            for (int i = 0; i < attrs.getLength(); i++) {
                attributes.put(attrs.getQName(i), attrs.getValue(i));
            }
        }
    }

    public static class TagStackHandler extends DefaultHandler {

        public Stack<ElementInfo> openElements;

        public TagStackHandler() {
            openElements = new Stack<>();
        }

        /**
         * Text content is ignored; only element nesting is tracked.
         */
        @Override
        public void characters(char[] ch, int start, int length) {
        }

        @Override
        public void endElement(String uri, String localName, String qName) {


            // Pops only when the name on top of the stack matches the closing name.
            ElementInfo pop = openElements.peek();
            if (pop.name.equals(qName)) {
                openElements.pop();
            }
        }


        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            ElementInfo element = new ElementInfo(qName, attributes);
            openElements.push(element);
        }

    }
}
