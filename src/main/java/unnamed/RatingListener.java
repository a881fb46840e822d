/*
 * onResult re-enables the votes and, on success, calls apply to edit the Comment's counts before
 * redrawing the holder.
 */
package unnamed;

import org.valrito.noorreader.store.model.Comment;

/**
 * Takes the answer to a like of a comment: a success counts the like (taking back an earlier
 * dislike) and redraws the row, a failure shows the error; the votes are enabled again either way.
 */
public class RatingListener {
    public final CommentViewHolder holder;
    public final Comment comment;

    public RatingListener(CommentViewHolder holder, Comment comment) {
        this.holder = holder;
        this.comment = comment;
    }

    public void onResult(Boolean success) {
        holder.setVotesEnabled(true);
        // Boolean.TRUE.equals makes a null result a failure.
        if (Boolean.TRUE.equals(success)) {
            apply();
            // The holder may now show another comment, so it is redrawn only if it still holds
            // this one.
            if (holder.comment == comment) {
                holder.bind(comment);
            }
        } else {
            CommentViewHolder.showToast(holder);
        }
    }

    public void apply() {
        // A rate id of 1 is an existing like, so a repeat leaves the counts alone. From 2, likes 4
        // and dislikes 2 become 5 and 1, and the id becomes 1.
        if (comment.getUserCommentRateId() == 1) {
            return;
        }
        if (comment.getUserCommentRateId() == 2) {
            comment.setDislikeCount(comment.getDislikeCount() - 1);
        }
        comment.setLikeCount(comment.getLikeCount() + 1);
        comment.setUserCommentRateId(1);
    }
}
