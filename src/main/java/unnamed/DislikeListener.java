/*
 * Updates a comment's counters locally when the user dislikes it.
 */
package unnamed;

import org.valrito.noorreader.store.model.Comment;

/**
 * Takes the answer to a dislike of a comment, as RatingListener does for a like.
 */
public class DislikeListener extends RatingListener {

    public DislikeListener(CommentViewHolder holder, Comment comment) {
        super(holder, comment);
    }

    @Override
    public void apply() {
        // A rate id of 2 means the comment is already disliked, so nothing changes. A rate id of 1
        // means liked, and that like is taken back first. For example, likes 5, dislikes 2, rate 1
        // becomes likes 4, dislikes 3, rate 2.
        if (comment.getUserCommentRateId() == 2) {
            return;
        }
        if (comment.getUserCommentRateId() == 1) {
            comment.setLikeCount(comment.getLikeCount() - 1);
        }
        comment.setDislikeCount(comment.getDislikeCount() + 1);
        comment.setUserCommentRateId(2);
    }
}
