/*
 * Shows a one-field dialog. onCreate binds the views, fills in the old text and switches type to
 * TYPE_REJECTED when comment is set, then lets refreshState decide whether send is enabled. The
 * caller sets bookId, comment and listener before the dialog is shown, because onCreate reads
 * comment only once. Send trims the text and runs SendTask in the background. On success an
 * existing comment gets the new message in place, or a new one comes from the response, and the
 * listener receives it under type before the dialog closes. On failure a toast appears and the
 * button state is recomputed.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.Comment;

/**
 * Writes the visitor's comment on a book, or a new text for one of their comments (a rejected one
 * goes back for review). The listener hears the saved comment under the dialog's type.
 */
public class CommentDialog extends Dialog {

    /** Told of a saved comment; tag is the dialog's type. */
    public interface CommentDialogListener {
        void onResult(String tag, Comment comment);
    }

    public static final String TYPE_NEW = "new_comment";
    public static final String TYPE_REJECTED = "rejected";

    public final Context context;
    public CommentDialogListener listener;
    public String bookId;
    /** The comment being written again; null for a new one. */
    public Comment comment;
    /**
     * onCreate changes this to TYPE_REJECTED when comment is present, and the listener receives it
     * as its tag.
     */
    public String type = TYPE_NEW;
    /**
     * Starts false and nothing in this class sets it, so send stays disabled until it is set from
     * outside.
     */
    public boolean textChanged;
    public EditText commentEdit;
    public TextView counterText;
    public Button sendButton;

    public CommentDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_comment);
        commentEdit = findViewById(R.id.comment_text);
        counterText = findViewById(R.id.comment_counter);
        sendButton = findViewById(R.id.comment_send);
        // The watcher is attached before the old message is filled in below, so filling it in also
        // passes through the watcher.
        commentEdit.addTextChangedListener(new CommentTextWatcher(this));
        if (comment != null) {
            type = TYPE_REJECTED;
            commentEdit.setText(comment.getMessage());
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is what is sent and, for an existing comment, what its message
                // becomes on success.
                new SendTask(commentEdit.getText().toString().trim()).execute();
            }
        });
        findViewById(R.id.comment_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Runs last so the button reflects any filled-in text.
        refreshState();
    }

    /** Sending is possible once the text differs from what it was. */
    public void refreshState() {
        // sendButton is null until onCreate, so calls made earlier do nothing.
        if (sendButton != null) {
            // Text of only spaces keeps send disabled even when textChanged is true.
            sendButton.setEnabled(textChanged && !StringUtils.isBlank(commentEdit.getText().toString()));
        }
    }

    /**
     * Saves the text with the visitor's credentials and hands the saved comment on.
     */
    public class SendTask extends BackgroundTask<Void, Void, ApiResponse<Comment>> {
        public final String message;

        public SendTask(String message) {
            this.message = message;
        }

        @Override
        public void onPreExecute() {
            // Stays disabled while the request runs so a second tap cannot start another send; a
            // failure re-enables it through refreshState, and a success dismisses the dialog.
            sendButton.setEnabled(false);
        }

        @Override
        public ApiResponse<Comment> doInBackground(Void... params) {
            StoreService service = StoreService.getInstance();
            StoreService.QueryParams query = MessageBuilder.beginStoreAction(service, service);
            // An existing comment sends its own book id; bookId is used only for a new comment.
            query.params.put("BookID", comment != null ? comment.getBookId() : bookId);
            if (comment != null) {
                query.params.put("CommentId", comment.getId());
            }
            query.params.put("Message", message);
            return service.executeResult(service.bookApi.sendComment(query.params));
        }

        @Override
        public void onPostExecute(ApiResponse<Comment> result) {
            if (result.hasError()) {
                ToastFactory.getInstance().makeToast(context, R.string.MSG_Error_SubmitCommentFailed).show();
                refreshState();
                return;
            }
            // For an existing comment the local object is updated and handed on, and the response
            // data is not used.
            Comment saved = comment;
            if (saved != null) {
                saved.setMessage(message);
            } else {
                saved = result.getData();
            }
            if (listener != null) {
                listener.onResult(type, saved);
            }
            dismiss();
        }
    }
}
