package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.valrito.account.INoorAccount;
import org.valrito.noorreader.R;
import org.valrito.noorreader.Await;
import org.valrito.noorreader.StubServerRunner;
import org.valrito.noorreader.Ui;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.Comment;
import org.valrito.noorreader.store.ui.StoreActivity;

/** A store comment's row: votes on another's comment, and writing one's rejected comment again. */
@RunWith(StubServerRunner.class)
public class CommentViewHolderTest {
    private final Activity activity = Robolectric.setupActivity(StoreActivity.class);

    @After
    public void signOut() {
        INoorAccount.getInstance().visitorId = "";
        INoorAccount.getInstance().userName = "";
    }

    @Test
    public void votesReachTheStoreOnlyWhenSignedIn() throws Exception {
        CommentViewHolder holder = holder("{\"Id\": 2, \"BookId\": \"1001\", \"UserId\": \"student\","
                + " \"UserName\": \"09121234567\", \"InsertDate\": \"2023-06-11T09:05:00.000\", \"Status\": 1,"
                + " \"Message\": \"Good, but the second half is slow.\", \"BookRate\": 3, \"LikeCount\": 1, \"DislikeCount\": 1}");
        assertEquals("0912***4567", holder.bodyText.getText().toString());

        holder.likeCount.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, holder.comment.getLikeCount());

        signIn();
        holder.likeCount.performClick();
        Await.until("the vote", () -> holder.likeCount.isEnabled());
        assertEquals("\u06f2", holder.likeCount.getText().toString());
        // a dislike takes the like back
        holder.dislikeCount.performClick();
        Await.until("the second vote", () -> holder.likeCount.isEnabled() && holder.comment.getDislikeCount() == 2);
        assertEquals(1, holder.comment.getLikeCount());
    }

    @Test
    public void aRejectedCommentIsWrittenAgain() throws Exception {
        signIn();
        CommentViewHolder holder = holder("{\"Id\": 3, \"BookId\": \"1004\", \"UserId\": \"reader\","
                + " \"UserName\": \"reader\", \"InsertDate\": \"2023-07-20T18:30:00.000\", \"Status\": -1,"
                + " \"Message\": \"My favourite.\", \"BookRate\": 5, \"LikeCount\": 0, \"DislikeCount\": 0}");
        assertEquals(View.INVISIBLE, holder.reportButton.getVisibility());
        assertEquals(View.VISIBLE, holder.editButton.getVisibility());

        holder.editButton.performClick();
        CommentDialog dialog = (CommentDialog) ShadowDialog.getLatestDialog();
        assertFalse(dialog.sendButton.isEnabled());
        dialog.commentEdit.setText("My favourite, read twice.");
        dialog.sendButton.performClick();
        Await.until("the dialog to close", () -> !dialog.isShowing());
        assertEquals("My favourite, read twice.", holder.cityText.getText().toString());
        assertEquals(Comment.CommentState.COMMENT_NOT_PUBLISHED, holder.comment.getStatus());
        assertEquals(View.INVISIBLE, holder.editButton.getVisibility());
    }

    /** Signed in as the reader: the state the app's sign-in leaves. */
    private static void signIn() {
        INoorAccount.getInstance().visitorId = StoreService.getInstance().fetchPersonToken("reader").getData();
        INoorAccount.getInstance().userName = "reader";
    }

    private CommentViewHolder holder(String json) {
        View row = LayoutInflater.from(activity).inflate(R.layout.store_comment_item, null);
        CommentViewHolder holder = new CommentViewHolder(row);
        holder.bind(AppGson.GSON.fromJson(json, Comment.class));
        return holder;
    }
}
