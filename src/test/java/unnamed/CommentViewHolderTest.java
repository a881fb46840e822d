/*
 * Tests a store comment's row on a book's page, reached through BookDetailActivityTest's helpers.
 * The vote test checks that a like while signed out only shows the sign-in prompt. It then checks
 * that a like after signing in raises the count, and that a following dislike takes the like back.
 * The edit test opens a rejected comment in CommentDialog, sends new text and checks the row and
 * the comment's status.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.Launcher;
import org.valrito.noorreader.SignIn;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.Ui;
import org.valrito.noorreader.store.model.Comment;
import org.valrito.noorreader.store.ui.BookDetailActivityTest;
import org.valrito.noorreader.store.ui.view.CommentHeaderLayout;
import org.valrito.noorreader.store.ui.view.StoreItemPlanarView;

/**
 * A store comment's row on a book's page: votes on another's comment, and writing one's rejected
 * comment again.
 */
@RunWith(StubServerRunner.class)
public class CommentViewHolderTest {

    @After
    public void closeScreens() {
        Launcher.close();
    }

    @Test
    public void votesReachTheStoreOnlyWhenSignedIn() throws Exception {
        StoreItemPlanarView page = BookDetailActivityTest.bookPage("The Garden of Truth");
        CommentViewHolder holder = BookDetailActivityTest.comment(page, 0);
        assertEquals("0912***4567", holder.bodyText.getText().toString());
        // The counts are read from the comment before any click, as the base for the checks below.
        int likes = holder.comment.getLikeCount();
        int dislikes = holder.comment.getDislikeCount();

        holder.likeCount.performClick();
        // Ui.find looks for the text among the dialog's views; the like count must stay as it was.
        assertNotNull(Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Please sign in first."));
        assertEquals(likes, holder.comment.getLikeCount());

        SignIn.as("reader", "reader-pass");
        holder.likeCount.performClick();
        // The wait ends when the like button is enabled again.
        Await.until("the vote", () -> holder.likeCount.isEnabled());
        // The count is shown in the digits that toPersianDigits gives; for example, 7 likes before
        // the click show as 8 in those digits.
        assertEquals(CommentHeaderLayout.toPersianDigits(String.valueOf(likes + 1)), holder.likeCount.getText().toString());
        // a dislike takes the like back
        holder.dislikeCount.performClick();
        // The like button was already enabled before this click, so the dislike count is what
        // shows that the second vote has landed.
        Await.until("the second vote", () -> holder.likeCount.isEnabled() && holder.comment.getDislikeCount() == dislikes + 1);
        assertEquals(likes, holder.comment.getLikeCount());
    }

    @Test
    public void aRejectedCommentIsWrittenAgain() throws Exception {
        SignIn.as("reader", "reader-pass");
        StoreItemPlanarView page = BookDetailActivityTest.bookPage("Stars over the Desert");
        CommentViewHolder holder = BookDetailActivityTest.comment(page, 0);
        assertEquals(Comment.CommentState.COMMENT_REJECTED, holder.comment.getStatus());
        // INVISIBLE hides the report button but keeps its space.
        assertEquals(View.INVISIBLE, holder.reportButton.getVisibility());
        assertEquals(View.VISIBLE, holder.editButton.getVisibility());

        holder.editButton.performClick();
        CommentDialog dialog = (CommentDialog) ShadowDialog.getLatestDialog();
        assertFalse(dialog.sendButton.isEnabled());
        dialog.commentEdit.setText("Read it twice.");
        dialog.sendButton.performClick();
        Await.until("the dialog to close", () -> !dialog.isShowing());
        assertEquals("Read it twice.", holder.cityText.getText().toString());
        assertEquals(Comment.CommentState.COMMENT_NOT_PUBLISHED, holder.comment.getStatus());
        assertEquals(View.INVISIBLE, holder.editButton.getVisibility());
    }
}
