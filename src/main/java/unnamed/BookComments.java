/*
 * Gson target for a page of comments: Stats maps to the rating summary and Items to the comments,
 * in the order sent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.valrito.noorreader.store.model.Comment;

/**
 * A page of a book's comments with the summary of their ratings.
 */
public class BookComments {
    @SerializedName("Stats")
    public CommentStats stats;
    @SerializedName("Items")
    public List<Comment> items;
}
