/*
 * Declares what an open book uses to manage its comments: creating one over a start page and
 * offset to an end page and offset, listing the comments of one page, and removing or updating
 * one.
 */
package unnamed;

import java.util.List;

import org.valrito.nbk.domain.Story;
import org.valrito.noorreader.library.model.Comment;

/**
 * The comments (highlights and notes) of an open book, by page.
 */
public interface CommentCallbacks {
    /** Saves a new comment over the range, quoting its text; returns it as saved, or null. */
    Comment createComment(Story story, Page startPage, int startOffset, Page endPage, int endOffset, String quote,
                          String note, Comment.Color color);

    List<Comment> getCommentsForPage(Page page);

    boolean removeComment(Comment comment);

    boolean updateComment(Comment comment);
}
