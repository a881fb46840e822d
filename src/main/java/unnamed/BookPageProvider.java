/*
 * Supplies rendered page text, with comments applied, for a book reader. Each page's markup for
 * main text and, depending on storyFlags, footnotes and taliqe, is wrapped in tags, rendered by
 * the TextBuilder and cached along with each story's character range. The volume's comments are
 * loaded once, filtered per page into a second cache and laid over the text as colored background
 * spans. getPageText returns a message instead of content for pages that are not displayable. The
 * provider also converts between page character positions and positions inside story items.
 * Comment edits go through commentStore, which saves through LibraryDataProvider and clears the
 * per-page comment cache.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Pair;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.valrito.android.widget.TextViewEx;
import org.valrito.nbk.domain.Story;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.model.Comment;
import org.valrito.noorreader.store.Subscription;

public class BookPageProvider implements PageSource<Page> {

    /**
     * Rendered pages keyed by page position. Comment spans are applied to a copy later, so the
     * cached text never carries comment spans.
     */
    public final LruCache<Integer, PageSpans> pageCache = new LruCache<>(14);
    /**
     * Comments covering each page position, filled lazily by commentStore.getCommentsForPage and
     * cleared whenever the comment list changes.
     */
    public final LruCache<Integer, List<Comment>> pageComments = new LruCache<>(14);

    /**
     * When null, every page is displayable subject to the sample limit; otherwise only the page at
     * currentPage's position is.
     */
    public Page currentPage;

    public Context context;
    public Book book;
    public PageData pageList;
    public LayoutDirection layoutDirection;
    public TextBuilder textBuilder;
    public TextBuilder.TextOptions textOptions;
    /**
     * Bits tested in loadPageSpans; pages already in pageCache keep their old content after a
     * change until the cache is cleared.
     */
    public int storyFlags;
    public List<Comment> comments;
    /**
     * Controls whether getPageText and getStoryText pass the text through toSpannable.
     */
    public boolean annotationsVisible = false;

    /**
     * samplesDirectory is only used to build the text options; BookOpenTask passes the book's
     * directory for its format code.
     */
    public BookPageProvider(Context context, Book book, TextBuilder textBuilder, File samplesDirectory) {
        this.context = context;
        this.book = book;
        this.textBuilder = textBuilder;
        this.textOptions = new FileResource(samplesDirectory);
        // layoutDirection must be set before initialize runs, because initialize writes flags on
        // it.
        this.layoutDirection = book.getLayoutContext().isRtlContext() ? LayoutDirection.RTL : LayoutDirection.LTR;
        this.pageList = new PageData(book);
        this.comments = LibraryDataProvider.getInstance().getCommentsForVolume(book.getId());
        // Clears both caches and sets the layout flags, so it must run after layoutDirection and
        // comments are assigned.
        initialize();
    }

    @Override
    public int getPageCount() {
        // A sample book reports one page more than its sample count: with 10 sample pages the
        // count is 11, and position 10 fails isPageDisplayable and shows a message instead of
        // text.
        if (book.getFormat().isSampleBook()) {
            return book.getSamplePageCount() + 1;
        } else if (pageList != null) {
            return pageList.count;
        }
        return 0;
    }

    @Override
    public boolean isRtl() {
        return book.getLayoutContext().isRtlContext();
    }

    /**
     * Flags are only ever added with OR; returning this allows chained calls after construction.
     */
    public BookPageProvider addStoryFlags(int flags) {
        storyFlags |= flags;
        return this;
    }

    public final Spanned applyComments(int position, Spanned spanned) {

        // Cached comments are used first; otherwise commentStore computes and caches them for this
        // position.
        Page page = pageList.get(position);
        List<Comment> comments = pageComments.get(position);
        if (comments == null)
            comments = commentStore.getCommentsForPage(page);

        if (comments == null || comments.size() == 0)
            return spanned;

        String pageNumber = page.getNumber();
        // Comment spans go on a new Spannable, so the text held in pageCache is left unchanged and
        // spans do not pile up across calls.
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(spanned);
        for (Comment comment : comments) {
            int start, end;
            //for one page comment:
            if (comment.getStartNumber().equals(pageNumber)
                    && comment.getEndNumber().equals(pageNumber)) {
                start = comment.getStartOffset();
                end = comment.getEndOffset();
            }
            //for more than one page comments:
            else {
                // Comments spanning pages are located by finding their start and end pages; a page
                // in between is covered from 0 to the end of its text. For a comment from page 5
                // offset 40 to page 7 offset 12, page 5 gets 40 to its end, page 6 gets the whole
                // text and page 7 gets 0 to 12.
                int pageStartPosition = pageList.findPage(comment.getVolumeIndex(),
                        comment.getVolumeTitle(),
                        comment.getStartNumber()).getPosition();
                int pageEndPosition = pageList.findPage(comment.getVolumeIndex(),
                        comment.getVolumeTitle(),
                        comment.getEndNumber()).getPosition();

                //start of comment:
                start = pageStartPosition < page.getPosition() ? 0 : comment.getStartOffset();
                //end of comment:
                end = pageEndPosition > page.getPosition() ? spanned.length() : comment.getEndOffset();
            }
            String text = spanned.toString();
            // Stored offsets are converted to character indexes in the rendered text;
            // createComment converts the other way with toCharOffset.
            start = PersianTextUtils.toCharIndex(text, start);
            end = PersianTextUtils.toCharIndex(text, end);

            try {
                // Any exception from setSpan, such as offsets outside the text, is swallowed, so
                // one bad comment does not keep the others from being shown.
                spannable.setSpan(new CommentSpan(comment), start, end, Spanned.SPAN_INTERMEDIATE);
            } catch (Exception e) {
            }
        }
        return spannable;
    }


    @Override
    public synchronized Spanned getPageText(int position) {

        if (!isPageDisplayable(position)) {

            String message;
            // With no current page, a non-displayable position can only come from the sample
            // limit, so the message names the format code.
            if (currentPage == null) {
                ArchiveDocumentInfo.BookFormatInfo formatInfo = book.getFormatInfo();
                message = context.getString(R.string.no_render_page, formatInfo.getFormatCode());
            } else {
                Subscription subscription = Subscription.getInstance();
                if (subscription.currentStatus == Subscription.Status.SUBSCRIPTION_VIOLATED) {
                    message = context.getString(R.string.police_book_message);
                } else {
                    message = context.getString(R.string.initial_retrieving_books);
                }
            }

            // The chosen string resources are parsed as HTML.
            return Html.fromHtml(message);
        }

        PageSpans pageSpans = loadPageSpans(position);
        Spanned spanned = applyComments(position, pageSpans.text);
        // Annotation formatting is applied after comment spans; toSpannable copies those spans
        // onto the formatted text.
        if (annotationsVisible)
            spanned = toSpannable(spanned);
        return spanned;
    }


    /**
     * Renders a single section's text directly: it is not wrapped in content tags, not cached and
     * gets no comment spans.
     */
    public CharSequence getStoryText(ContentItem section) {
        Spanned spanned = textBuilder.render(section.getRange().getText(), layoutDirection, textOptions);
        if (annotationsVisible)
            spanned = toSpannable(spanned);
        return spanned;
    }

    @Override
    public long getItemId(int position) {
        return pageList.get(position).getId();
    }

    public Page getPage(int position) {
        return pageList.get(position);
    }

    public Page findPage(int volumeIndex, String volumeTitle, String number) {
        return pageList.findPage(volumeIndex, volumeTitle, number);
    }

    public final synchronized PageSpans loadPageSpans(int position) {

        // On a cache miss the page is rendered and stored; later calls for the same position
        // return the same PageSpans object.
        PageSpans spans = pageCache.get(position);
        if (spans == null) {
            Page page = pageList.get(position);

            // With storyFlags 3, the main text, footnotes and taliqe are concatenated in that
            // order; with 0 only the main text is rendered.
            String pageText = getStoryMarkup(page, Story.MainText);
            // flag 1: include footnotes
            if ((storyFlags & 1) > 0)
                pageText += getStoryMarkup(page, Story.Footnote);
            // flag 2: include taliqe
            if ((storyFlags & 2) > 0)
                pageText += getStoryMarkup(page, Story.Taliqe);

            // All parts are wrapped in one content element so the renderer sees a single root
            // around the story elements.
            pageText = (("<content>") + pageText + "</content>");
            Spannable spannable = textBuilder.render(pageText, layoutDirection, textOptions);

            spans = new PageSpans(spannable);
            pageCache.put(position, spans);
        }

        return spans;
    }

    public TextViewEx.TextRange getStoryLayout(int position, Story story) {
        PageSpans spans = loadPageSpans(position);
        // Null when the story has no range on this page.
        TextViewEx.TextRange range = spans.storyLayouts[story.ordinal()];
        return range;
    }

    public Story findStoryAt(int position, int charIndex) {

        PageSpans spans = loadPageSpans(position);
        // Stories are checked in enum order and the first whose range contains the index wins;
        // none yields Undefined.
        for (Story story : Story.values()) {

            TextViewEx.TextRange range = spans.storyLayouts[story.ordinal()];
            if (range != null && range.contains(charIndex))
                return story;
        }

        return Story.Undefined;
    }

    // returns markup text from a part of the page
    public final String getStoryMarkup(Page page, Story story) {

        // A missing range gives an empty string, and blank text is returned without tags, so empty
        // stories add no elements to the page markup.
        DocumentRange range = page.getRange(story);
        if (range == null)
            return "";

        String text = range.getText();
        if (StringUtils.isBlank(text))
            return text;

        // Only these three stories get wrapper elements; text of any other story is returned as it
        // is.
        switch (story) {
            case Footnote:
                text = MessageBuilder.concatThree("<footnotes>", text, "</footnotes>");
                break;

            case Taliqe:
                text = MessageBuilder.concatThree("<taliqe>", text, "</taliqe>");
                break;

            case MainText:
                text = MessageBuilder.concatThree("<maintext>", text, "</maintext>");
                break;

        }

        return text;
    }

    public final Spanned toSpannable(Spanned spanned) {
        try {
            // The plain text is reformatted and every span of the original is copied onto the
            // result at the same offsets; on any exception the unformatted input is returned.
            Spannable spannable = Formatter.toSpannable(Formatter.getInstance().formatText(0, spanned.toString(), false));

            TextUtils.copySpansFrom(spanned, 0, spanned.length(), Object.class, spannable, 0);
            return spannable;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return spanned;
    }

    public boolean isPageDisplayable(int pagePosition) {
        // With no current page and a sample book of 10 pages, positions 0 to 9 pass and 10 fails;
        // with a current page set, only its position passes.
        return (currentPage == null || pagePosition == currentPage.getPosition()) &&
                (!book.getFormat().isSampleBook() || pagePosition < book.getSamplePageCount());
    }

    // maps an offset inside a story item to its page and the character position on that page
    public Pair<Page, Integer> getStoryPosition(ContentItem section, int charIndex) {

        // The page holding the section is taken from the section range's previous reference, which
        // is cast to DbPage.
        DbPage page = (DbPage) ((StoryRangeText) section.getRange()).findPreviousRef();

        Spanned spanned = getPageText(page.getPosition());
        ContentItem item = page.getItem(section.getStory());

        // storyPosition is how many items the section lies after the page's first item of the same
        // story; section index 12 against item index 10 gives 2.
        int storyPosition = section.getIndex() - item.getIndex();
        final HtmlRenderer.StorySpan[] spans = spanned.getSpans(0, spanned.length(), HtmlRenderer.StorySpan.class);
        // StorySpans of all stories are sorted with SpanComparator, and the span at storyPosition
        // supplies the base added to charIndex; a storyPosition past the last span sets charIndex
        // to 0.
        Arrays.sort(spans, new SpanComparator(spanned));

        if (storyPosition < spans.length)
            charIndex += spanned.getSpanStart(spans[storyPosition]);
        else
            charIndex = 0;

        return new Pair<>(page, charIndex);
    }

    /**
     * result object for {@link #loadPageSpans(int)}
     */
    public static class PageSpans {

        /**
         * The rendered page text as stored in pageCache.
         */
        public Spannable text;
        // range of each story in the parsed text, indexed by story ordinal
        public TextViewEx.TextRange[] storyLayouts;

        /**
         * Each story's range is taken from its StoryStyleSpan; stories with no span stay null, and
         * if a story has several spans the last one in sorted order wins.
         */
        public PageSpans(Spannable spannable) {

            this.text = spannable;
            final Story[] stories = Story.values();
            this.storyLayouts = new TextViewEx.TextRange[stories.length];
            final HtmlRenderer.StoryStyleSpan[] spans = spannable.getSpans(0, spannable.length(), HtmlRenderer.StoryStyleSpan.class);
            if (spans != null) {
                Arrays.sort(spans, new SpanComparator(spannable));
                for (HtmlRenderer.StoryStyleSpan span : spans) {
                    int start = spannable.getSpanStart(span);
                    int end = spannable.getSpanEnd(span);
                    TextViewEx.TextRange layout = new TextViewEx.TextRange(start, end);
                    this.storyLayouts[span.story.ordinal()] = layout;
                }
            }

        }
    }

    /**
     * Background color span that carries its comment so callers can find the comment behind
     * highlighted text.
     */
    public static class CommentSpan extends BackgroundColorSpan {

        public Comment comment;

        public CommentSpan(Comment comment) {
            super(comment.getColor().getValue());
            this.comment = comment;
        }

        @Override
        public int getBackgroundColor() {
            // The color is read from the comment on each call, so changing a comment's color shows
            // without replacing the span.
            return comment.getColor().getValue();
        }
    }

    /**
     * Comment operations for this book, all working on the shared comments list and pageComments
     * cache.
     */
    public CommentCallbacks commentStore = new CommentCallbacks() {

        @Override
        public Comment createComment(Story story, Page startPage, int startOffset, Page endPage, int endOffset, String quote, String note, Comment.Color color) {
            Comment comment = new Comment(book.getId());

            // Both pages are rendered or taken from cache so character positions can be turned
            // into stored offsets.
            CharSequence startPageText = loadPageSpans(startPage.getPosition()).text;
            CharSequence endPageText = loadPageSpans(endPage.getPosition()).text;
            int start = PersianTextUtils.toCharOffset(startPageText.toString(), startOffset);
            int end = PersianTextUtils.toCharOffset(endPageText.toString(), endOffset);
            Section section = startPage.getSection();
            // The volume number and title come from the start page's section and are used for both
            // ends.
            comment.setLocation(section.getNo(), section.getTitle(), story, startPage.getNumber(), start,
                    endPage.getNumber(), end);

            comment.setNote(note);
            comment.setQuote(quote);
            comment.setColor(color);
            // The object returned by the save replaces the one built here, both in the list and in
            // the return value.
            comment = LibraryDataProvider.getInstance().saveComment(comment, true);
            storeComment(comment);
            return comment;
        }

        @Override
        public List<Comment> getCommentsForPage(Page page) {
            // With no comment list loaded, an empty list is returned and nothing is cached.
            if (comments == null)
                return Collections.emptyList();

            List<Comment> result = pageComments.get(page.getPosition());

            if (result == null) {
                // populate cache

                List<Comment> list = new ArrayList<>();
                final int position = page.getPosition();
                for (Comment comment : comments) {
                    try {
                        Page startPage = pageList.findPage(comment.getVolumeIndex(),
                                comment.getVolumeTitle(),
                                comment.getStartNumber());
                        int startPosition = startPage.getPosition();
                        Page endPage = pageList.findPage(comment.getVolumeIndex(),
                                comment.getVolumeTitle(),
                                comment.getEndNumber());
                        int endPosition = endPage.getPosition();

                        // A comment belongs to every page from its start page to its end page
                        // inclusive; one from position 4 to 6 is listed for 4, 5 and 6.
                        if (startPosition <= position && endPosition >= position) {
                            list.add(comment);
                        }
                    }
                    // ignore any comment that we cannot find the page
                    catch (Exception ex) {
                    }
                }

                // put in cache
                result = list;
                // Empty lists are cached too, so pages without comments are not scanned again
                // until the cache is cleared.
                pageComments.put(position, list);
            }

            return result;
        }

        @Override
        public boolean removeComment(Comment comment) {
            // The local list and cache change only after the library reports a successful removal.
            if (LibraryDataProvider.getInstance().removeComment(comment, true)) {
                comments.remove(comment);
                pageComments.invalidate(-1);
                return true;
            }
            return false;
        }

        @Override
        public boolean updateComment(Comment comment) {
            // A null return from saveComment is treated as failure and leaves the local list
            // untouched.
            if (LibraryDataProvider.getInstance().saveComment(comment, true) != null) {
                storeComment(comment);

                return true;
            }

            return false;
        }

        public final void storeComment(Comment comment) {
            // Matching uses Comment.equals: a match is replaced in place, otherwise the comment is
            // appended; the whole page cache is cleared either way.
            int index = comments.indexOf(comment);
            if (index >= 0)
                comments.set(index, comment);
            else
                comments.add(comment);
            pageComments.invalidate(-1);
        }
    };

    /**
     *
     * @param currentPageItem the current page
     * @param position the character offset on current page
     * @return a pair with the first elements the story of the original item
     * and second elements its position in the first
     */
    public Pair<ContentItem, Integer> getPositionInStory(Page currentPageItem, int position) {
        // Walks the page's StorySpans in order until one starts after position. index counts
        // consecutive spans of the same story and base remembers the last span start. For spans
        // MainText at 0, MainText at 50, Footnote at 120 and position 130, the story is Footnote,
        // index 0 and base 120, giving the first footnote item with offset 10.
        Spanned pageText = getPageText(currentPageItem.getPosition());

        HtmlRenderer.StorySpan[] spans = pageText.getSpans(0, pageText.length(), HtmlRenderer.StorySpan.class);
        Arrays.sort(spans, new SpanComparator(pageText));

        Story story = Story.MainText;
        int index = -1;
        int base = 0;
        if (spans != null) {
            Arrays.sort(spans, new SpanComparator(pageText));
            for (HtmlRenderer.StorySpan span : spans) {
                int start = pageText.getSpanStart(span);
                if (position < start) {
                    break;
                }

                if (span.story == story) {
                    ++index;
                } else {
                    story = span.story;
                    // A change of story restarts counting, so the first span of the new story
                    // gives index 0.
                    index = 0;
                }
                base = start;
            }
        }

        StoryRangeText storyText = (StoryRangeText) currentPageItem.getRange(story);
        // index stays -1 when no span starts at or before position; it is raised to 0 so the
        // story's first item is used.
        index = Math.max(0, index);
        ContentItem item = null;
        if (!storyText.isInvalid()) {
            if(index == 0) {
                item = storyText.startItem;
            } else {
                try {
                    // The item is the first DbSection whose Id is at least startItem's index plus
                    // index, and it is accepted only if its index lies between the start and end
                    // items of this story range.
                    DbSection dbSection = storyText.startItem.getDao().queryBuilder()
                            .where().ge("Id", storyText.startItem.getIndex() + index)
                            .queryForFirst();
                    if (dbSection.getIndex() >= storyText.startItem.getIndex() && dbSection.getIndex() <= storyText.endItem.getIndex()) {
                        item = dbSection;
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        // When no item was found, the page's main text item is returned with position left
        // relative to the page instead of the story.
        if (item == null){
            item = currentPageItem.getItem(Story.MainText);
        } else {
            position -= base;
        }

        return new Pair<>(item, position);
    }

    /**
     * Reloads comments and clears the per-page comment cache.
     */
    public void reload() {
        // Replaces the list with a fresh copy from the library; pageCache is kept because it holds
        // no comment spans.
        comments = LibraryDataProvider.getInstance().getCommentsForVolume(book.getId());
        pageComments.invalidate(-1);
    }


    public void initialize() {
        // invalidate(-1) is the call used throughout to drop the cached entries.
        pageCache.invalidate(-1);
        pageComments.invalidate(-1);

        LayoutDirection layoutDirection = this.layoutDirection;
        layoutDirection.flags = 2;
        // The flags end as 3 when hyphenation is kept and 2 when it is removed, because 3 | 2 is 3
        // and 2 | 2 is 2.
        layoutDirection.flags = (!Configuration.getInstance().isHyphenationRemoved() ? 3 : 2) | layoutDirection.flags;
    }

    /**
     *
     * @param visible tells that annotations are visible or not
     * @return true if annotation visibility has changed.
     */
    public boolean setAnnotationsVisible(boolean visible) {
        // Only the flag changes; callers must request page text again to see the effect, which
        // works because formatting is applied after the cache.
        if (annotationsVisible == visible)
            return false;
        this.annotationsVisible = visible;
        return true;
    }
}
